// Stand-in for the ksoap2 library (not served by any registry): writes the SOAP 1.1 request and reads the result's text.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {
    public boolean dotNet;
    private SoapObject request;
    private String response;

    /**
     * The version is ignored and the dotNet flag is never read here. ksoap2 uses the version to
     * pick the envelope's namespaces, while this stub always writes SOAP 1.1.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    public Object getResponse() throws IOException {
        if (response == null) {
            throw new IOException("no SOAP result");
        }
        return response;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        request.write(sb);
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    // keeps the text of the first element inside the Body's response element
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        int bodyDepth = -1;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (bodyDepth < 0) {
                if ("Body".equals(parser.getName())) {
                    bodyDepth = parser.getDepth();
                }
            } else if (parser.getDepth() == bodyDepth + 2) {
                response = parser.nextText();
                return;
            }
        }
    }
}
