/*
 * A parameter whose value is a list of sub-parameters. The list is filled either from a JSON array
 * (parseValueJSON) or from a Parameters XML node (readXML), and both paths then call setValue.
 * getValue, however, rebuilds a JSON string from the current list each time instead of returning
 * what was set. doWriteXml writes the name, the value and the sub-parameters; clone copies each
 * child; dependence merges the children's dependencies with this parameter's own name.
 */
package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * MultiFieldParameter, a parameter holding a list of sub parameters
 *
 */
public class MultiFieldParameter extends Parameter{
    public static final String XML_TAG = "MultiFieldParameter";
    private static final long serialVersionUID = 3155007274321541875L;

    /**
     * parameterList used to remember all the sub children parameter
     */
    private List<ParameterProvider> parameterList = new ArrayList<ParameterProvider>();

    /**
     * Transient, so it is not serialized; after deserialization getFieldName yields "null.<name>".
     */
    private transient String processName;

    public MultiFieldParameter(){

    }

    public MultiFieldParameter(String paraName){
        setName(paraName);
    }

    /**
     * setProcessName
     *
     * @param name String
     */
    public void setProcessName(String name) {
        this.processName = name;
    }

    /**
     * getProcessName
     *
     * @return String
     */
    public String getProcessName() {
        return processName;
    }

    /**
     * getFieldName
     *
     * @return String
     */
    public String getFieldName() {
        // Joins the process name and parameter name with a dot: process "ds1" and name "area" give
        // "ds1.area".
        return processName + "." + name;
    }

    void parseValueJSON(JSONArray parameterArray) throws JSONException {
        for(int i = 0; i< parameterArray.length(); i++){
            JSONObject filedParameter = parameterArray.getJSONObject(i);

            // Entries with an empty name are skipped, so [{name:"a"},{name:""}] adds a single
            // sub-parameter.
            if(!StringUtils.isEmpty(filedParameter.getString("name"))){
                Parameter p = getParameterFromJson(filedParameter);
                parameterList.add(p);
            }
        }

        setValue(parameterList);
    }

    public Set getAllFiledName(){
        Set set = new HashSet();

        // Names go into a set, so duplicate names collapse. The cast treats every entry as a
        // Parameter.
        for(Parameter parameter : (List<Parameter>) (List) parameterList){
            set.add(parameter.getName());
        }

        return set;
    }

    /**
     * This method is to parse the xml string to generate the ParameterProvider object
     */
    @Override
	public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attributes".equals(tag)) {
                String name = reader.getAttrAsString("name", null);
                if (name != null) {
                    this.setName(name);
                }
            } else if ("Parameters".equals(tag)) {
                // Every parameter read from the Parameters node is appended after any entries
                // already in the list.
                ParameterProvider[] parameters = StableXMLUtils.readParameters(reader);
                for(int i=0; i<parameters.length; i++) {
                    parameterList.add(parameters[i]);
                }
                setValue(parameterList);
            }
        }
    }

    /**
     * This method is to generate the xml string for this ParameterProvider
     */
    @Override
	protected void doWriteXml(XMLPrintWriter writer) {
        writer.startTAG("Attributes")
                .attr("name", this.getName())
                .end();

        if(this.getValue() != null) {
            GeneralXMLTools.writeObject(writer, this.getValue());
        }

        if (getValue() != null){
            StableXMLUtils.writeParameters(writer, paraListToArray());
        }
    }

    /**
     * This method is to clone this ParameterProvider
     *
     * @return Object  the cloned object
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MultiFieldParameter cloned = (MultiFieldParameter) super.clone();

        // A fresh list of cloned children, so changing the clone's sub-parameters does not reach
        // this object's list.
        cloned.parameterList = new ArrayList<ParameterProvider>();
        for(ParameterProvider parameter : parameterList) {
            cloned.parameterList.add((ParameterProvider)parameter.clone());
        }

        return cloned;
    }

    private Parameter[] paraListToArray() {
        // Each entry has to be a Parameter for this typed array store to succeed.
        return parameterList.toArray(new Parameter[0]);
    }

    @Override
	public Object getValue() {
        try {
            // A JSON error is logged and null is returned, and doWriteXml then writes neither the
            // value nor the sub-parameters.
            return Parameter.parameters2JSONString(paraListToArray());
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return null;
    }

    @Override
	public String[] dependence(CalculatorProvider context) {
        ArrayList dependences = new ArrayList();
        for(ParameterProvider parameter : parameterList) {
            dependences.addAll(Arrays.asList(parameter.dependence(context)));
        }

        // This parameter's own name comes last, after every child's dependencies.
        dependences.add(getName());
        return (String[]) dependences.toArray(new String[dependences.size()]);
    }

}
