/*
 * Chooses how an arbitrary value is written to XML: as() tests the value's runtime type in a fixed
 * order and returns a writer whose type() gives the tag and whose writeXML emits the value. Boxed
 * primitives and big numbers write their toString text, dates their millisecond time, and images
 * go through GeneralXMLTools. Arrays, formulas, parameters and widget names are wrapped by
 * XML-based writers holding the object itself. Anything unmatched is written as escaped text.
 */
package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayProvider;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.js.WidgetName;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XML;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Image;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class BaseObjectXMLWriterFinder implements ObjectXMLWriterFinder {

	/**
	 * 决定用何种方式写Object
	 */
	@Override
	public ObjectXMLWriter as(Object v) {
		// Both Java null and Primitive.NULL map to the NULL writer, which overrides only type().
		if (v == null || v == Primitive.NULL) {
			return new NULL();
		} else if (v instanceof Boolean) {
			return new BOOLEAN((Boolean) v);
		} else if (v instanceof Integer) {
			return new INTEGER((Integer) v);
		} else if (v instanceof Long) {
			return new LONG((Long) v);
		} else if (v instanceof Double) {
			return new DOUBLE((Double) v);
		} else if (v instanceof Float) {
			return new FLOAT((Float) v);
		} else if (v instanceof BigInteger) {
			return new BIGI((BigInteger) v);
		} else if (v instanceof BigDecimal) {
			return new BIGD((BigDecimal) v);
		} else if (v instanceof Date) {
			return new DATE((Date) v);
		} else if (v instanceof Image) {
			return new IMAGE((Image) v);
		} else if (v instanceof ArrayProvider) {
			return new FARRAYXML((ArrayProvider)v);
		} else if (v instanceof FormulaProvider) {
			FormulaProvider formula = (FormulaProvider) v;
			String tag = formula.getXmlTag();
			// The formula's own XML tag picks the writer: "TFC" gives RFormula, "ScriptFormula"
			// gives ScriptFormula, and any other tag gives Formula.
			if ("TFC".equals(tag)) return new RESULT_FORMULA(formula);
			else if ("ScriptFormula".equals(tag)) return new SCRIPT_FORMULA(formula);
			else return new FORMULA(formula);
		} else if (v instanceof ParameterProvider) {
			return new PARA((ParameterProvider) v);
		}else if(v instanceof WidgetName){
			return new WIDGETNAME((WidgetName)v);
		} else {
			return new ElseAsString(v);
		}
	}    


	/**
	 * Fallback writer: converts the value with GeneralUtils.objectToString and passes it through
	 * StableUtils.writeSpecialString before writing it as a text node.
	 */
	public static class ElseAsString extends ObjectXMLWriter {
		private Object ob;
		public ElseAsString(Object ob) {
			this.ob = ob;
		}

		@Override
		public void writeXML(XMLPrintWriter writer) {
			writer.textNode(StableUtils.writeSpecialString(GeneralUtils.objectToString(ob)));
		}
	}

	public abstract static class ToString extends ObjectXMLWriter {

		protected Object ob;
		@Override
		public void writeXML(XMLPrintWriter writer) {
			writer.textNode(ob.toString());
		}
	}

	private static class BOOLEAN extends ToString {
		BOOLEAN(Boolean ob) {
			this.ob = ob;
		}

		@Override
		public String type() {
			return "B";
		}
	}

	private static class INTEGER extends ToString {
		INTEGER(Integer ob) {
			this.ob = ob;
		}

		@Override
		public String type() {
			return "I";
		}
	}

	private static class LONG extends ToString {
		LONG(Long ob) {
			this.ob = ob;
		}

		@Override
		public String type() {
			return "L";
		}
	}

	private static class DOUBLE extends ToString {
		DOUBLE(Double ob) {
			this.ob = ob;
		}

		@Override
		public String type() {
			return "D";
		}
	}

	private static class FLOAT extends ToString {
		FLOAT(Float ob) {
			this.ob = ob;
		}

		@Override
		public String type() {
			return "F";
		}
	}

	private static class BIGI extends ToString {
		BIGI(BigInteger ob) {
			this.ob = ob;
		}

		@Override
		public String type() {
			return "BigInteger";
		}
	}

	private static class BIGD extends ToString {
		BIGD(BigDecimal ob) {
			this.ob = ob;
		}

		@Override
		public String type() {
			return "BigDecimal";
		}
	}

	private static class DATE extends ObjectXMLWriter {

		private Date d;
		DATE(Date d) {
			this.d = d;
		}

		@Override
		public String type() {
			return "Date";
		}

		@Override
		public void writeXML(XMLPrintWriter writer) {
			// Written as milliseconds since the epoch, so the text carries no time zone or format.
			writer.textNode(String.valueOf(d.getTime()));
		}
	}

	private static class IMAGE extends ObjectXMLWriter {

		private Image im;
		IMAGE(Image im) {
			this.im = im;
		}

		@Override
		public String type() {
			return "Image";
		}

		@Override
		public void writeXML(XMLPrintWriter writer) {
			GeneralXMLTools.writeImage(writer, im);
		}
	}
	
	private static class NULL extends ObjectXMLWriter {

		@Override
		public String type() {
			return "NULL";
		}
	}
	
	private static class FARRAYXML extends XML {
		public FARRAYXML(ArrayProvider frarray){
			this.xml = frarray;
		}
		
		@Override
		public String type() {
			return "FARRAY";
		}
	
	}
	
	private static class WIDGETNAME extends XML {
		public WIDGETNAME(WidgetName wm) {
			this.xml = wm;
		}

		@Override
		public String type() {
			return "WidgetName";
		}

		/**
		 * Instances whose class name ends in .WidgetName are written under the short name; any
		 * other implementation keeps its fully qualified class name.
		 */
		@Override
		public String className() {
			String className = xml.getClass().getName();
			if(className.endsWith(".WidgetName")){
				return "WidgetName";
			}
			return className;
		}
	}

	private static class FORMULA extends XML {
		FORMULA(FormulaProvider formula) {
			this.xml = formula;
		}

		@Override
		public String type() {
			return "Formula";
		}

		/**
		 * Same rule as for widget names: a class ending in .Formula gets the short name Formula,
		 * and other classes keep their full name.
		 */
		@Override
		public String className() {
			String className = xml.getClass().getName();
			if(className.endsWith(".Formula")){
				return "Formula";
			}
			return className;
		}
	}

	private static class SCRIPT_FORMULA extends XML {
		SCRIPT_FORMULA(FormulaProvider formula) {
			this.xml = formula;
		}

		@Override
		public String type() {
			return "ScriptFormula";
		}

		@Override
		public String className() {
			String className = xml.getClass().getName();
			if(className.endsWith(".ScriptFormula")){
				return "ScriptFormula";
			}
			return className;
		}
	}

	private static class RESULT_FORMULA extends XML {
		RESULT_FORMULA(FormulaProvider formula) {
			this.xml = formula;
		}

		@Override
		public String type() {
			return "RFormula";
		}

		/**
		 * The class suffix checked is .ResultFormula, while the short name written is RFormula.
		 */
		@Override
		public String className() {
			String className = xml.getClass().getName();
			if(className.endsWith(".ResultFormula")){
				return "RFormula";
			}
			return className;
		}
	}

	/**
	 * Unlike the other XML-based writers, PARA does not override className.
	 */
	private static class PARA extends XML {
		PARA(ParameterProvider xml) {
			this.xml = xml;
		}

		@Override
		public String type() {
			return "Parameter";
		}
	}
}
