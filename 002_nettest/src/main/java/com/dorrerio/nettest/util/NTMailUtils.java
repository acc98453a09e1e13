/*
 * Builds and sends one email over SMTP with STARTTLS and password login, optionally with file
 * attachments, and reports the outcome as a boolean instead of throwing. sendMail fills in
 * defaults for an empty host, port or subject. It then builds a Session from Properties and an
 * Authenticator that hands back the caller's credentials. Next it assembles a MimeMultipart
 * holding a body part and one part per file path, and finally calls Transport.send. main makes a
 * single sendMail call with fixed sample values.
 */
package com.dorrerio.nettest.util;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class NTMailUtils 
{

/**
 * Simple class name, passed as the source tag on each Log call in this class.
 */
private static String className =  NTMailUtils.class.getSimpleName();
/**
 * Returns true only if Transport.send completes. Every exception in the body is caught and turned
 * into false, so the declared AddressException and MessagingException never reach the caller. A
 * null host, port or subject also ends up as false, because equals on null throws inside the try.
 * The body names superTR, the super test run whose report is attached.
 */
public static boolean sendMail(String host, String port, final String userName,
            final String password, String toAddress, String subject,
            String message, String[] filePaths, String addCCList, int superTR) 
            						throws AddressException, MessagingException {
        boolean result;
        try {

            // Only the empty string triggers a default; a blank such as " " is passed on
            // unchanged.
            if (port.equals("")) {
                port = "587";
            }

            if (host.equals("")) {
                host = "smtp.mailhost.example";
            }

            if (subject.equals("")) {
                subject = "NT test plan execution report";
            }

            // Logging happens only above debug level 2, and the password is always written as
            // asterisks.
            if(Log.getDebugLevel() > 2)
            	Log.debugLogAlways(className, "SendMail", "", "", "host="+host+" , port- "+port+" , subject-"+subject+
            						", userName-"+userName+" , password-****"+" , toAddress-"+toAddress+" "
            						+" , addCCList - "+addCCList+" , message - "+message);

            
            // sets SMTP server properties
            Properties properties = new Properties();
            properties.put("mail.smtp.host", host);
            properties.put("mail.smtp.port", port);
            // With auth set to true, the session asks the Authenticator below for credentials when
            // it connects.
            properties.put("mail.smtp.auth", "true");
            properties.put("mail.smtp.starttls.enable", "true");
            properties.put("mail.user", userName);
            properties.put("mail.password", password);

            // creates a new session with an authenticator
            Authenticator auth = new Authenticator() {
                public PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(userName, password);
                }
            };
            // Session.getInstance builds a session from these properties, with the authenticator
            // attached.
            Session session = Session.getInstance(properties, auth);

            // creates a new e-mail message
            Message msg = new MimeMessage(session);

            // The login name doubles as the sender address, so userName must be a valid email
            // address.
            msg.setFrom(new InternetAddress(userName));
           InternetAddress[] toAddresses = { new InternetAddress(toAddress) };
            msg.setRecipients(Message.RecipientType.TO, toAddresses);
            msg.addRecipients(Message.RecipientType.CC,InternetAddress.parse(addCCList));
            msg.setSubject(subject);
            msg.setSentDate(new Date());

            // creates html part
            MimeBodyPart htmlMessageBodyPart = new MimeBodyPart();
            MimeMultipart multipart = null;

            htmlMessageBodyPart.setContent(message, "text/html");
            multipart = new MimeMultipart();
            multipart.addBodyPart(htmlMessageBodyPart);

            htmlMessageBodyPart.setText("Hi All, \n\n PFA of Test Plan Execution Report of test run " + superTR + "."
                    + "\n\n\n Thanks & Regards, \n " + userName.split("@")[0]);
            
            // File Attachment
            System.out.println("filePath length- "+(filePaths == null ? 0 : filePaths.length));
            
            // A null or empty array leaves the multipart with just the body part.
            if ( filePaths != null && filePaths.length > 0) {
                MimeBodyPart attachPart= null;
               
                // Each path gets its own MimeBodyPart, so the attachments keep the order of the
                // array.
                for (String filePath : filePaths) {
                	attachPart = new MimeBodyPart();
                    try {System.out.println("filePath- "+filePath);
                        attachPart.attachFile(filePath);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    multipart.addBodyPart(attachPart);
                }

            }

            // The multipart becomes the message content only after every part has been added.
            msg.setContent(multipart);
            // sends the e-mail
            Transport.send(msg);

            result = true;
        } catch (Exception ex) {
        	 System.out.println("Email sending failed.." );
        	 Log.stackTraceLog(className, "sendMail" , "", "", "Exception - ", ex);
            // Any failure, whether in address parsing, attaching or sending, is logged with its
            // stack trace and reported as false.
            result = false;
        }
        return result;
    }

/**
 * Uses sample values, and ignores the boolean result, so the success line prints even when
 * sendMail returns false.
 */
public static void main(String args[]){

    try{

            String host="smtp.mailhost.example";//change accordingly
            String port="587";//change accordingly

            String from="abc@mailhost.example";//change accordingly 
            String pass="<password>";
            String to="xyz@mailhost.example";//change accordingly
            String subject="Test plan execution report";
            String message="I have some attachments for you.";
            String addCCList = "ab@mailhost.example,cd@mailhost.example";
            String[] attachFiles = new String[1];
            attachFiles[0]="C:\\Users\\someuser\\Desktop\\abort.png";
            sendMail(host,port,from,pass, to, subject,   //calling to send email
                    message, attachFiles,addCCList,1234);

            System.out.println("message send successfully!");
    }catch(Exception e) {e.printStackTrace();}

    }

}
