package kq.sys.base.opplugin;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BeanDeserializer;

/**
 * The reply of the remote login, of the XML type {urn:client}WSContext. It carries its own type
 * description, so that Axis reads it without a type mapping.
 */
public class WSContext implements java.io.Serializable {
    private static final TypeDesc typeDesc = new TypeDesc(WSContext.class, true);

    static {
        typeDesc.setXmlType(new QName("urn:client", "WSContext"));
        ElementDesc field = new ElementDesc();
        field.setFieldName("sessionId");
        field.setXmlName(new QName("", "sessionId"));
        field.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
        field.setNillable(true);
        typeDesc.addFieldDesc(field);
    }

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public static Deserializer getDeserializer(String mechType, Class javaType, QName xmlType) {
        return new BeanDeserializer(javaType, xmlType, typeDesc);
    }
}
