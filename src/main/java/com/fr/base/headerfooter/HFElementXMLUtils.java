/*
 * Writes and reads header/footer elements as an HFElement tag whose className attribute names the
 * element class. On write, the element's type picks a helper that adds its font, format, formula,
 * text or image. On read, the class is resolved and instantiated first, with old package prefixes
 * remapped and bare names qualified, then the element's children are read into it. A Parameter
 * child makes the reader return a new formula element in place of the one it built.
 */
package com.fr.base.headerfooter;

import com.fr.base.BaseXMLUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ClassNameParser;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 页眉页脚的XML元素帮助类，为页眉页脚做必要的XML读取服务
 */
public class HFElementXMLUtils {

    /**
     * FormulaHFElement is tested before TextHFElement because it is a subclass of it, which the
     * casts in getText require; other types, such as a line break, get only the tag and its class
     * attribute.
     */
    public static void writeXML(XMLPrintWriter writer, final HFElement hfe) {
        writer.startTAG("HFElement").classAttr(hfe.getClass(), "className");
        if(hfe instanceof FormulaHFElement) {
            writeFormula(writer, (FormulaHFElement) hfe);
        } else if(hfe instanceof DateHFElement) {
            writeDate(writer, (DateHFElement) hfe);
        } else if(hfe instanceof TextHFElement) {
            writeText(writer, (TextHFElement)hfe);
        } else if(hfe instanceof ImageHFElement) {
            writeImage(writer, (ImageHFElement) hfe);
        }
        writer.end();
    }

    private static void writeImage(XMLPrintWriter writer, final ImageHFElement imageHFElement) {
        if(imageHFElement.getImage() != null) {
            GeneralXMLTools.writeImage(writer, imageHFElement.getImage());
        }
    }

    private static void writeText(XMLPrintWriter writer, final TextHFElement textHFElement) {
        if(textHFElement.getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer, textHFElement.getFRFont());
        }
        // Written as character data, which getText reads back through isCharacters.
        writer.textNode(textHFElement.getText());
    }

    private static void writeDate(XMLPrintWriter writer, final DateHFElement dateHFElement) {
        if(dateHFElement.getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer, dateHFElement.getFRFont());
        }
        if(dateHFElement.getFormat() != null) {
            BaseXMLUtils.writeFormat(writer,dateHFElement.getFormat() );
        }
    }

    private static void writeFormula(XMLPrintWriter writer, final FormulaHFElement formulaHFElement) {
        if(formulaHFElement.getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer,formulaHFElement.getFRFont());
        }
        // Without formula content no Formula tag is written, so the element's text is not saved
        // either.
        if(formulaHFElement.getFormulaContent() != null) {
            writer.startTAG("Formula")
                    .attr("content", formulaHFElement.getFormulaContent())
                    .attr("text", formulaHFElement.getText())
                    .end();
        }
    }

    /**
     * Returns null when the className attribute is absent or no class can be instantiated from it;
     * formula and parameter elements take the TextHFElement branch as its subclasses.
     */
    public static HFElement readXML(XMLableReader reader) {
        HFElement hfe = null;

        // Used both to remap old package prefixes and to qualify bare class names.
        final String currentPackage = "com.fr.base.headerfooter";
        if(reader.getAttrAsString("className", null) != null) {
            hfe = getHfElement(reader,currentPackage);
        }
        if (hfe == null) {
            return null;
        }
        if(hfe instanceof DateHFElement) {
            readData(reader,(DateHFElement)hfe);
        } else if(hfe instanceof TextHFElement) {
            hfe = getText(reader, hfe);
        } else if(hfe instanceof ImageHFElement) {
            readImage(reader, (ImageHFElement) hfe);
        }
        return hfe;
    }

    //读取图片.
    private static void readImage(XMLableReader reader, final ImageHFElement imageHFElement) {
        // Accepts the IM tag and the older Image tag, each read by its own GeneralXMLTools method.
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if(reader.getTagName().equals("IM")) {
                    imageHFElement.setImage(GeneralXMLTools.readImage(reader));
                } else if ("Image".equals(reader.getTagName())) {
                    imageHFElement.setImage(GeneralXMLTools.deprecatedReadImage(reader));
                }
            }
        });
    }

    /**
     * Text comes from character data, the font and formula attributes from child tags; a Parameter
     * tag builds a formula element "=$" plus the parameter name (a parameter named year gives
     * "=$year"), copies the text and font read so far into it, and makes it the returned element.
     */
    private static HFElement getText(final XMLableReader reader, HFElement hfe) {
        final TextHFElement textHFElement = (TextHFElement) hfe;
        // Built with a null object, so getObject stays null unless a Parameter tag stores its
        // replacement in obj.
        XMLObject dateXMLObject = new XMLObject(null) {
            @Override
            public void readXML(XMLableReader reader) {
                if(reader.isCharacters()) {
                    textHFElement.setText(reader.getContent());
                } else if(reader.isChildNode()) {
                    String twoTagName = reader.getTagName();
                    if (BaseXMLUtils.isFRFontTagName(twoTagName)) {
                        textHFElement.setFRFont(BaseXMLUtils.readFRFont(reader));
                    } else if ("Formula".equals(twoTagName)) {
                        String formula = null;
                        if ((formula = reader.getAttrAsString("content", null)) != null) {
                            ((FormulaHFElement) textHFElement).setFormulaContent(formula);
                        }
                        if ((formula = reader.getAttrAsString("text", null)) != null) {
                            ((FormulaHFElement) textHFElement).setText(formula);
                        }
                    }else if("Parameter".equals(twoTagName)){
                        ((ParameterHFElement) textHFElement).setParameter(BaseXMLUtils.readParameter(reader));
                        // 参数元素转换为公式元素
                        FormulaHFElement formulaHFElement=new FormulaHFElement("=$"+BaseXMLUtils.readParameter(reader).getName());
                        obj = formulaHFElement;
                        formulaHFElement.setText(textHFElement.getText());
                        formulaHFElement.setFRFont(textHFElement.getFRFont());
                    }
                }
            }
        };
        reader.readXMLObject(dateXMLObject);
        // Only a Parameter tag sets the object, so other elements are returned as they came in.
        if(dateXMLObject.getObject() != null) {
            hfe = (HFElement) dateXMLObject.getObject();
        }
        return hfe;
    }

    /**
     * Only FRFont and Format child tags are used; other children are skipped.
     */
    private static void readData(XMLableReader reader, final DateHFElement dateHFElement) {
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tn2 = reader.getTagName();
                    if (BaseXMLUtils.isFRFontTagName(tn2)) {
                        dateHFElement.setFRFont(BaseXMLUtils.readFRFont(reader));
                    } else if (tn2.equals("Format")) {
                        dateHFElement.setFormat(BaseXMLUtils.readFormat(reader));
                    }
                }
            }
        });
    }

    /**
     * The first try rewrites old prefixes, e.g. "com.fr.main.headerfooter.TextHFElement" becomes
     * "com.fr.base.headerfooter.TextHFElement"; on any failure a second try prefixes the package
     * to the name it receives, and if that also fails null is returned. Both tries need a public
     * no-argument constructor.
     */
    private static HFElement getHfElement(XMLableReader reader, final String currentPackage) {
        HFElement hfe = null;
        try{
            hfe = (HFElement) reader.getAttrAsClass("className", new ClassNameParser(){
                @Override
                public String parse(String name) {
                    if(name.startsWith("com.fr.report.core.headerfooter")) {
                        name = name.replaceAll("com.fr.report.core.headerfooter", currentPackage);
                    } else if(name.startsWith("com.fr.main.headerfooter")) {
                        name = name.replaceAll("com.fr.main.headerfooter", currentPackage);
                    }
                    return name;
                }
            }).newInstance();
        } catch (Exception e) {
           try {
               hfe = (HFElement) reader.getAttrAsClass(new ClassNameParser() {
                   @Override
                   public String parse(String name) {
                       return name == null ? null : currentPackage + "." + name;
                   }
               }).newInstance();
           } catch (Exception ignore) {}
        }
        return hfe;
    }

}
