// Stand-in for the ksoap2 library (not served by any registry): the SOAP version constant.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
}
