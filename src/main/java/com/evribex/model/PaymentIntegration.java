/*
 * Holds a payment method, an environment and an access token, each defaulting to "". Instances are
 * created from the attributes of an XML element.
 */
package com.evribex.model;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class PaymentIntegration implements Serializable
{
  String _method = "",
         _env = "",
         _token = "";
  
  public static String XML_ATTR_PAYMENT_METHOD = "Method",
                       XML_ATTR_PAYMENT_ENVIRONMENT = "Environment",
                       XML_ATTR_PAYMENT_TOKEN = "AccessToken";
                       
  public String getMethod(){ return _method; }
  public void   setMethod( String newMethod ) { _method = newMethod; }
  public String getEnvironment(){ return _env; }
  public void   setEnvironment( String newEnv ) { _env = newEnv; }
  public String getToken(){ return _token; }
  public void   setToken( String newToken ){ _token = newToken; }
  
  
  /**
   * Matches the Method, Environment and AccessToken names exactly and ignores any other attribute;
   * a later duplicate overwrites an earlier one.
   */
  public static PaymentIntegration createPaymentFromXML( Attributes attrs )
  {
    // these are the values that will create what we need to make
    // a PaymentIntegration
    String method = "",
           env = "",
           token = "";
    
    // process our attributes
    for ( int i = 0; i < attrs.getLength(); ++i )
    {
        String number = attrs.getLocalName(i),
               value =  attrs.getValue(i);
        
        // Null or empty values are skipped, so a missing attribute leaves its field as "" rather
        // than null.
        if ( value == null || value.length() == 0)
            continue;
        
        if ( number.equals( PaymentIntegration.XML_ATTR_PAYMENT_METHOD ) )
            method = value;
        else if ( number.equals( PaymentIntegration.XML_ATTR_PAYMENT_ENVIRONMENT ) )
            env = value;
        else if ( number.equals( PaymentIntegration.XML_ATTR_PAYMENT_TOKEN ) )
            token = value;        
    } // end of processing attributes
    
    // Every field of the result is a non-null string, since only "" or a non-empty value reaches
    // the setters.
    PaymentIntegration newIntegration = new PaymentIntegration();
    newIntegration.setMethod(method);
    newIntegration.setEnvironment(env);
    newIntegration.setToken(token);
    
    return newIntegration;
  }
}
