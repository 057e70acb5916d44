package com.fr.base;

import com.fr.general.date.FineDateFormat;
import com.fr.stable.AssistUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * simpleDateFormat的线程安全的类.很多线程共享一个SimpleDateFormat的时候回有线程安全问题.
 * 解决的方案是每个线程使用自己的SimpleDateFormat对象,由ThreadLocal保存.
 *
 */
public final class SimpleDateFormatThreadSafe extends SimpleDateFormat implements Serializable{
	private static final long serialVersionUID = 5448371898056188202L;

	/**
	 * Held per instance, so each instance gets its own SimpleDateFormat on each thread; the
	 * pattern and time zone are kept per instance and re-applied on each access.
	 */
	private transient ThreadLocal<SimpleDateFormat> localSimpleDateFormat;

	private String pattern;

	private transient TimeZone timeZone;
	
	public SimpleDateFormatThreadSafe(){
		initFormat();
	}
	
	/**
	 * Synchronized on the instance, which owns the ThreadLocal it assigns.
	 */
	private synchronized void initFormat(){
		if(localSimpleDateFormat == null){
			localSimpleDateFormat = new ThreadLocal<SimpleDateFormat>(){
				@Override
                protected SimpleDateFormat initialValue(){
					return new FineDateFormat();
				}
			};
		}
	}
	
	/**
	 * 得到本线程的SimpleDateFormat.如果前面有应用过pattern就应用最新的pattern
	 * 
	 * @return 当前线程的DateFormat对象
	 */
	protected SimpleDateFormat getFormat(){
		// Readers may see the field still null here (e.g. after deserialization), so it is set up
		// lazily.
		if(localSimpleDateFormat == null){
			initFormat();
		}
		SimpleDateFormat format = localSimpleDateFormat.get();
		// Re-applied on every call so that a pattern or time zone set on another thread is used
		// here too. Setters such as setLenient are not re-applied, so they stay on the thread's
		// format of this instance.
		if(pattern != null){
			format.applyPattern(pattern);
		}
		if(timeZone != null){
			format.setTimeZone(timeZone);
		}
		return format;
	}
	
	/**
	 * <p>
	 * 解析器返回日期:从字符串的开头解析一个日期.
	 * @param text  字符串 要解析的字符串
	 * @return 构成日期/时间的对象.
	 */
	public Object parseObject(String text) throws ParseException {
		return getFormat().parseObject(text);
	}
	
	
	/**
	 * 返回当前线程的SimpleDateFormat.toString();
	 */
	public String toString(){
		return getFormat().toString();
	}
	
	/**
	 * 解析字符串的给定的起始位置的日期,从指定的 DateFormat 返回一个日期.
	 * @param source String  要解析的字符串
	 * @return 一个Date 指定的解析的字符串 DateFormat
	 */
	public Date parse(String source ) throws ParseException{
		return getFormat().parse(source);
	}
	
	/**
	 * <p>
	 * 解析器返回日期:转化一个日期从字符串开始在给定的位置.
	 * @param text  字符串 要解析的起始位置的字符串
	 * @param pos   位置要解析,如果成功,更新索引应该指向的字符串解析之后的第一个位.如果在解析过程的过程中发生了错误的,它应该保持不变.
	 * @return 日期/时间是一个 date 或返回值为 null .
	 */
	public Object parseObject(String text, ParsePosition pos) {
		return getFormat().parseObject(text, pos);
	}
	
	/**
	 * 设置  Calendar 与此日期格式使用
	 * 
	 * @param calendar - 新日历
	 */
	public void setCalendar(Calendar calendar){
		getFormat().setCalendar(calendar);
	}
	
	/**
	 * 获得日历
	 * @return DateFormat使用的日历
	 */
	public Calendar getCalendar(){
		return getFormat().getCalendar();
	}
	
	/**
	 * 设置号码格式
	 * @param newNumberFormat - 新号码格式值
	 */
	public void setNumberFormat(NumberFormat newNumberFormat){
		getFormat().setNumberFormat(newNumberFormat);
	}
	
	/**
	 * 获取数据格式
	 * @return 号码格式的时间段组件和年
	 */
	public NumberFormat getNumberFormat(){
		return getFormat().getNumberFormat();
	}
	
	/**
	 * 设置日期格式时区
	 * @param zone - 新时区使用时间格式
	 */
	public void setTimeZone(TimeZone zone){
		this.timeZone = zone;
		getFormat().setTimeZone(zone);
	}
	
	/**
	 * 获得时区.
	 * @return 时区
	 */
	public TimeZone getTimeZone(){
		return getFormat().getTimeZone();
	}
	
	/**
	 * 指定日期/时间的解析是否是宽容.使用这个对象的日历来接受一个日期，如1999年的长度的 February 33 如果"宽容"解释为 March 5, 而"非宽容"认为是不合法的 如果解析的文本
	 * fails 匹配 DateFormat 公式中的包含内容.
	 * @param value - newLenient 这个 DateFormat。是否应该是"宽容”
	 */
	public void setLenient(boolean value){
		getFormat().setLenient(value);
	}
	
	/**
	 * 告诉是否或宽容。默认情况下，解析被视为宽容。如果格式被认为“不宽容”，那么分析的一个分析得存在，这准确地符合的模式。
	 * 
	 * @return true 如果此 DateFormat是被认为“宽容”.
	 * @see #setLenient
	 */
	public boolean isLenient(){
		return getFormat().isLenient();
	}
	
	/**
	 *在2个字符的性质模式中，设置 100 年
	 *窗口，开始的时候解释一个日期格式化 
	 * @param date  Date  100 年的期开始为 2 个数字 year的年份
	 */
	public void set2DigitYearStart(Date date){
		getFormat().set2DigitYearStart(date);
	}
	
	/**
	 * 获得开始100年的时间段，
	 * 解释一个日期在 2-digit 一年
	 * @return 日期/时间开始解释 2-digit 年
	 */
	public Date get2DigitYearStart(){
		return getFormat().get2DigitYearStart();
	}
	
	/**
	 * 格式化一个日期或一个日历对象.时间段字段被指定在FieldPosition
	 * 
	 *@param date 日期格式
	 *@param toAppendTo 开始处为字符串.
	 *@param fieldPosition 保持对齐字段，和同步范围，字段格式化.
	 * @return 字符串缓冲去在给定位置收到已格式化时间的date.字段.
	 */
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition){
		return getFormat().format(date, toAppendTo, fieldPosition);
	}
	
	/**
	 * 创建一个AttributeCharacterIterator的一个日期格式化的过程
	 * 格式化方法的所有返回
	 */
	public AttributedCharacterIterator formatToCharacterIterator(Object obj){
		return getFormat().formatToCharacterIterator(obj );
	}
	
	public Date parse(String text, ParsePosition pos){
		return getFormat().parse(text, pos);
	}
	
	public String toPattern(){
		return getFormat().toPattern();
	}
	
	public String toLocalizedPattern(){
		return getFormat().toLocalizedPattern();
	}
	
	/**
	 * The per-thread format is changed first; storing the pattern makes other threads pick it up
	 * on their next access.
	 */
	public void applyPattern(String pattern){
		getFormat().applyPattern(pattern);
		this.pattern = pattern;
	}
	
	
	/**
	 * The localized pattern is stored but later re-applied through applyPattern, which reads it as
	 * a non-localized pattern.
	 */
	public void applyLocalizedPattern(String pattern){
		getFormat().applyLocalizedPattern(pattern);
		this.pattern = pattern;
	}
	
	public DateFormatSymbols getDateFormatSymbols(){
		return getFormat().getDateFormatSymbols();
	}
	
	public void setDateFormatSymbols(DateFormatSymbols newFormatSymbols){
		getFormat().setDateFormatSymbols(newFormatSymbols);
	}
	
	
	public Object clone(){
		// The clone gets its own ThreadLocal; only the pattern and time zone are carried over.
		SimpleDateFormatThreadSafe obj = (SimpleDateFormatThreadSafe)super.clone();
		obj.localSimpleDateFormat = null;
		obj.initFormat();
		if(pattern != null){
			obj.applyPattern(pattern);
		}
		return obj;
	}
	
	/**
	 * Hash and equality use the pattern alone, so two instances with the same pattern but
	 * different time zones or leniency are equal.
	 */
	public int hashCode() {
		return AssistUtils.hashCode(pattern);
	}
	
	/**
     * 重写Object了equals方法,只要两边的格式一样就是相等.
     * @param format
     * @return 相等为true
     */
	public boolean equals(Object format) {
		if(!(format instanceof SimpleDateFormatThreadSafe)) {
			return false;
		}
		SimpleDateFormatThreadSafe fmt = (SimpleDateFormatThreadSafe)format;
		return AssistUtils.equals(this.pattern, fmt.pattern);
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.defaultWriteObject();
		// The pattern is written after the default fields and must be read back in the same order.
		out.writeObject(pattern);
	}
	
	
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
		in.defaultReadObject();
		pattern = (String)in.readObject();
		// The ThreadLocal is transient and is not restored by deserialization, so it is
		// rebuilt here if absent.
		initFormat();
	}
	
}
