/*
 * Holds one set of grants. It has five ordered file-fragment lists, for design, view, form, write
 * and Excel-submit access, plus a set of data source names. The five lists share the same add,
 * bulk add, count, index, clear and remove operations, and an add is skipped when the list already
 * contains the fragment. writeXML emits one child element per non-empty list or set, and readXML
 * parses the same tag names back through the add methods. clone copies every list and every
 * FileFrag so the copy can be edited without touching the original.
 */
package com.fr.privilege.allocation;

import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;

/**
 * 权限实体：各类文件权限列表及数据源权限
 */
public class Allocation implements XMLable{

	private static final long serialVersionUID = -2914825417693733767L;
	/**
	 * Same text as the root element that writeXML opens.
	 */
	public final static String XML_TAG = "Allocation";
	
	private FileFragList designList = new FileFragList();//设计权限列表，FileFrag即文件快的路径描述
	private FileFragList viewList = new FileFragList();//查看权限列表
	private FileFragList formList = new FileFragList();//表单权限表
	private FileFragList writeList = new FileFragList();//填报权限表
	private FileFragList excelSubmitList = new FileFragList();//excel回收权限表
	/**
	 * Unlike the lists, this reference is replaced by the constructor or setDSPrivilege with the
	 * caller's own set, which is then shared, not copied.
	 */
	private HashSet<String> dsPrivilegeSet = new HashSet<String>();//所拥有的数据源权限设置

	public Allocation() {
	
	}
	
	/**
	 * Keeps the caller's set as it is, so later changes through either reference affect both; the
	 * five lists start empty.
	 */
	public Allocation(HashSet<String> _dsPrivilegeSet) {
		dsPrivilegeSet = _dsPrivilegeSet;
	}
	
	/**
	 * 添加单一数据源权限
	 * @param dsPrivilege  数据源名称
	 */
	public void addDSPrivilege(String dsPrivilege){
		dsPrivilegeSet.add(dsPrivilege);
	}
	
	/**
	 * 设置数据源权限
	 * @param _dsPrivilegeSet 数据源名称多个
	 */
	public void setDSPrivilege(HashSet<String> _dsPrivilegeSet) {
		// Replaces the whole set. The argument must be non-null, because the other data-source
		// methods and writeXML call the set without checks.
		dsPrivilegeSet = _dsPrivilegeSet;
	}
	
	/**
	 * 获取当前数据源权限情况
	 */
	public HashSet<String> getDSPrivilege(){
		// Returns the live set, so a caller's edits change this allocation's data source grants
		// directly.
		return dsPrivilegeSet;
	}
	
	/**
	 * 删除相关数据源权限
	 * @param dsPrivilege 数据源名字
	 */
	public void removeDSPrivilege(String dsPrivilege){
		dsPrivilegeSet.remove(dsPrivilege);
	}
	
	/**
	 * 清空数据源权限
	 */
	public void clearDSPrivilege(){
		dsPrivilegeSet.clear();
	}
	//设计权限
	/**
	 * 添加设计权限
	 * @param frag  文件快的相关信息
	 */
	public void addDesign(FileFrag frag) {
		// Appends only when FileFragList.contains reports the fragment absent, which keeps each
		// list free of duplicates. The view, form, write and Excel-submit add methods follow the
		// same rule.
		if (!designList.contains(frag)) {
			designList.addFileFrag(frag);
		}
	}

	/**
	 * 批量添加设计权限
	 * @param fs  文件快的相关信息（多个）
	 */
	public void addDesign(FileFrag[] fs) {
		// Null or empty arrays are ignored; each bulk add and remove method for the other lists
		// begins with the same check.
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			addDesign(fs[i]);
		}
	}

	/**
	 * 获得设计权限数量
	 * @return 数量
	 */
	public int getDesignCount() {
		return designList.size();
	}

	/**
	 * 获得设计权限的字符串
	 * @return 以逗号连接的形式
	 */
	public String designString() {
		// Joins the string forms of the list's entries with commas; for example, fragments
		// printing as a and b give "a,b".
		return StableUtils.join(designList.toArray(), ",");
	}

	/**
	 * 返回设计权限列表
	 * @param i 第几个
	 * @return 权限描述
	 */
	public FileFrag getDesign(int i) {
		// The index is zero-based in insertion order, valid from 0 to getDesignCount()-1, as
		// writeXML and clone rely on for every list.
		return designList.getFileFrag(i);
	}

	/**
	 * 清空所有的设计权限
	 */
	public void clearDesign() {
		designList.clear();
	}

	/**
	 * 移除一个设计权限
	 */
	public void removeDesign(FileFrag frag) {
		designList.remove(frag);
	}

	/**
	 * 移除一组设计权限
	 * @param fs 设计权限组
	 */
	public void removeDesign(FileFrag[] fs) {
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			removeDesign(fs[i]);
		}
	}

	//查看权限：与设计权限对应
	/**
	 * 添加查看权限
	 * @param frag  文件快的相关信息
	 */
	public void addView(FileFrag frag) {
		if (!viewList.contains(frag)) {
			viewList.addFileFrag(frag);
		}
	}

	/**
	 * 批量添加查看权限
	 * @param fs  文件快的相关信息（多个）
	 */
	public void addView(FileFrag[] fs) {
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			addView(fs[i]);
		}
	}

	/**
	 * 获得查看权限数量
	 * @return 数量
	 */
	public int getViewCount() {
		return viewList.size();
	}

	/**
	 * 返回查看权限列表
	 * @param i 第几个
	 * @return 权限描述
	 */
	public FileFrag getView(int i) {
		return viewList.getFileFrag(i);
	}

	/**
	 * 清空所有的查看权限
	 */
	public void clearView() {
		viewList.clear();
	}

	/**
	 * 移除一个查看权限
	 */
	public void removeView(FileFrag frag) {
		viewList.remove(frag);
	}

	/**
	 * 移除一组查看权限
	 * @param fs 查看权限组
	 */
	public void removeView(FileFrag[] fs) {
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			removeView(fs[i]);
		}
	}
	
	
	//表单权限
	/**
	 * 添加表单权限
	 * @param frag  文件快的相关信息
	 */
	public void addForm(FileFrag frag) {
		if (!formList.contains(frag)) {
			formList.addFileFrag(frag);
		}
	}

	/**
	 * 批量添加表单权限
	 * @param fs  文件快的相关信息（多个）
	 */
	public void addForm(FileFrag[] fs) {
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			addForm(fs[i]);
		}
	}

	/**
	 * 获得表单权限数量
	 * @return 数量
	 */
	public int getFormCount() {
		return formList.size();
	}

	/**
	 * 返回表单权限列表
	 * @param i 第几个
	 * @return 权限描述
	 */
	public FileFrag getForm(int i) {
		return formList.getFileFrag(i);
	}

	/**
	 * 清空所有的表单权限
	 */
	public void clearForm() {
		formList.clear();
	}

	/**
	 * 移除一个表单权限
	 */
	public void removeForm(FileFrag frag) {
		formList.remove(frag);
	}

	/**
	 * 移除一组表单权限
	 * @param fs 表单权限组
	 */
	public void removeForm(FileFrag[] fs) {
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			removeForm(fs[i]);
		}
	}
	
	
	/**
	 * 添加填报权限
	 * @param frag  文件快的相关信息
	 */
	public void addWrite(FileFrag frag) {
		if (!writeList.contains(frag)) {
			writeList.addFileFrag(frag);
		}
	}

	/**
	 * 批量添加填报权限
	 * @param fs  文件快的相关信息（多个）
	 */
	public void addWrite(FileFrag[] fs) {
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			addWrite(fs[i]);
		}
	}

	/**
	 * 获得填报权限数量
	 * @return 数量
	 */
	public int getWriteCount() {
		return writeList.size();
	}

	/**
	 * 返回填报权限列表
	 * @param i 第几个
	 * @return 权限描述
	 */
	public FileFrag getWrite(int i) {
		return writeList.getFileFrag(i);
	}

	/**
	 * 清空所有的填报权限
	 */
	public void clearWrite() {
		writeList.clear();
	}

	/**
	 * 移除一个填报权限
	 */
	public void removeWrite(FileFrag frag) {
		writeList.remove(frag);
	}

	/**
	 * 移除一组填报权限
	 * @param fs 填报权限组
	 */
	public void removeWrite(FileFrag[] fs) {
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			removeWrite(fs[i]);
		}
	}
	
	/**
	 * 添加excelSubmit权限
	 * @param frag  文件快的相关信息
	 */
	public void addExcelSubmit(FileFrag frag) {
		if (!excelSubmitList.contains(frag)) {
			excelSubmitList.addFileFrag(frag);
		}
	}

	/**
	 * 批量添加excelSubmit权限
	 * @param fs  文件快的相关信息（多个）
	 */
	public void addExcelSubmit(FileFrag[] fs) {
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			addExcelSubmit(fs[i]);
		}
	}

	/**
	 * 获得excelSubmit权限数量
	 * @return 数量
	 */
	public int getExcelSubmitCount() {
		return excelSubmitList.size();
	}

	/**
	 * 返回excelSubmit权限列表
	 * @param i 第几个
	 * @return 权限描述
	 */
	public FileFrag getExcelSubmit(int i) {
		return excelSubmitList.getFileFrag(i);
	}

	/**
	 * 清空所有的excelSubmit权限
	 */
	public void clearExcelSubmit() {
		excelSubmitList.clear();
	}

	/**
	 * 移除一个excelSubmit权限
	 */
	public void removeExcelSubmit(FileFrag frag) {
		excelSubmitList.remove(frag);
	}

	/**
	 * 移除一组excelSubmit权限
	 * @param fs excelSubmit权限组
	 */
	public void removeExcelSubmit(FileFrag[] fs) {
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			removeExcelSubmit(fs[i]);
		}
	}
	
	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		// At the attribute stage the five file lists are emptied so that the child tags below
		// rebuild them. The data source set is not cleared here, but a DSPrivilege child replaces
		// it outright.
		if (reader.isAttr()) {
			this.clearDesign();
			this.clearView();
			this.clearForm();
			this.clearWrite();
			this.clearExcelSubmit();
		}
		// Each known child tag appends its fragments through the matching add method, so a
		// repeated fragment is dropped; any other tag is ignored.
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if (StringUtils.equals("Designs", tag)) {
				addDesign(readFileFrags(reader));
			} else if (StringUtils.equals("Views", tag)) {
				addView(readFileFrags(reader));
			} else if (StringUtils.equals("Forms", tag)) {
				addForm(readFileFrags(reader));
			} else if (StringUtils.equals("Writes", tag)) {
				addWrite(readFileFrags(reader));
			} else if (StringUtils.equals("ExcelSubmit", tag)) {
				addExcelSubmit(readFileFrags(reader));
			} else if(StringUtils.equals("DSPrivilege", tag)){
				// Collects the dsName attribute of each DSName child, skipping children without
				// it. The finished set then replaces the current one, so an empty DSPrivilege
				// element clears the data source grants.
				final HashSet hs = new HashSet();
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
    					if ("DSName".equals(reader.getTagName())) {
    						reader.readXMLObject(new XMLReadable(){
    							public void readXML(XMLableReader _reader) {
    								String attr = null;
    								if(_reader.isAttr()){
    									if ((attr = _reader.getAttrAsString("dsName", null))!=null) {
    										hs.add(attr);
    									}
    								}
    							}
    						});
    					}
    				}
				});
				setDSPrivilege(hs);
			}
		}
	}

	//read file fragment
	private FileFrag[] readFileFrags(XMLableReader reader) {
		// Reads each FileFrag child into a new FileFrag and keeps them in document order; other
		// child tags are skipped. This temporary list makes no duplicate check, which the caller's
		// add method performs.
		final FileFragList ffList = new FileFragList();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if ("FileFrag".equals(reader.getTagName())) {
					FileFrag ff = new FileFrag();
					reader.readXMLObject(ff);
					ffList.addFileFrag(ff);
				}
			}
		});
		return ffList.toArray();
	}

	/**
	 * 写XML
	 * @param writer xml writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Allocation");
		// An empty list is not written at all. On reading, its tag is absent, so the list stays
		// empty after the attribute-stage clear.
		if (designList.size() > 0) {
			writer.startTAG("Designs");
			for (int i = 0; i < designList.size(); i++) {
				designList.getFileFrag(i).writeXML(writer);
			}
			writer.end();
		}
		if (viewList.size() > 0) {
			writer.startTAG("Views");
			for (int i = 0; i < viewList.size(); i++) {
				viewList.getFileFrag(i).writeXML(writer);
			}
			writer.end();
		}
		if (formList.size() > 0) {
			writer.startTAG("Forms");
			for (int i = 0; i < formList.size(); i++) {
				formList.getFileFrag(i).writeXML(writer);
			}
			writer.end();
		}
		if (writeList.size() > 0) {
			writer.startTAG("Writes");
			for (int i = 0; i < writeList.size(); i++) {
				writeList.getFileFrag(i).writeXML(writer);
			}
			writer.end();
		}
		
		// ExcelSubmit is the tag name readXML looks for when rebuilding this list.
		if (excelSubmitList.size() > 0) {
			writer.startTAG("ExcelSubmit");
			for (int i = 0; i < excelSubmitList.size(); i++) {
				excelSubmitList.getFileFrag(i).writeXML(writer);
			}
			writer.end();
		}
		
		if (dsPrivilegeSet.size() > 0) {
			writer.startTAG("DSPrivilege");
			// Writes one DSName element per entry in HashSet iteration order, which is
			// unspecified, so the order of these elements may differ between writes.
			for (String dsPrivilege : dsPrivilegeSet) {
				writer.startTAG("DSName");
				writer.attr("dsName", dsPrivilege);
				writer.end();
			}
			writer.end();
		}
		
		writer.end();
	}
	
	public Object clone() throws CloneNotSupportedException{
		// super.clone copies only field references, so each list below is rebuilt from cloned
		// FileFrags in the same order. Edits to the copy's lists or fragments then leave the
		// original untouched.
		Allocation allo = (Allocation) super.clone();
		FileFragList dl = new FileFragList();
		for (int i = 0; i < this.designList.size(); i++) {
			dl.addFileFrag((FileFrag) this.designList.getFileFrag(i).clone());
		}
		allo.designList = dl;
		
		FileFragList vl = new FileFragList();
		for (int i = 0; i < this.viewList.size(); i++) {
			vl.addFileFrag((FileFrag) this.viewList.getFileFrag(i).clone());
		}
		allo.viewList = vl;
		
		FileFragList fl = new FileFragList();
		for (int i = 0; i < this.formList.size(); i++) {
			fl.addFileFrag((FileFrag) this.formList.getFileFrag(i).clone());
		}
		allo.formList = fl;
		
		FileFragList wl = new FileFragList();
		for (int i = 0; i < this.writeList.size(); i++) {
			wl.addFileFrag((FileFrag) this.writeList.getFileFrag(i).clone());
		}
		allo.writeList = wl;

		FileFragList el = new FileFragList();
		for (int i = 0; i < this.excelSubmitList.size(); i++) {
			el.addFileFrag((FileFrag) this.excelSubmitList.getFileFrag(i).clone());
		}
		allo.excelSubmitList = el;
		// A new HashSet with the same names; the String entries are immutable and need no deeper
		// copy.
		allo.dsPrivilegeSet = new HashSet<String>(this.dsPrivilegeSet);
		return allo;
	}
	
	
}
