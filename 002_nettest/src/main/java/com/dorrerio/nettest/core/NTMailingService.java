/*
 * Sends one email with a text body and a single file attachment over SMTP, taking port, host,
 * sender address and password from Config. sendmail builds a fresh instance and calls
 * setMailServerProperties, createEmailMessage and sendEmail in that order, because each step reads
 * the field set by the one before: emailProperties, then mailSession and emailMessage. Any failure
 * is logged and reported as false.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class NTMailingService 
{
    /**
     * Log entries from this class appear under this tag, not under the class name.
     */
    private static String className = "NTExportXls";
    Properties emailProperties;
    Session mailSession;
    MimeMessage emailMessage;

    public boolean sendmail(String filePath,String emailId,String subj,String bodyTxt) {
      Log.debugLog(className, "NTMailingService", "", "", "sendmail_method_called." + filePath+emailId+subj+bodyTxt);
      try{
          // A new instance per call gives each send its own session and message fields.
          NTMailingService javaEmail = new NTMailingService();
          javaEmail.setMailServerProperties();
          javaEmail.createEmailMessage(filePath,emailId,subj,bodyTxt);
          javaEmail.sendEmail();
      }catch(Exception e){
          Log.stackTraceLog(className, "NTMailingService", "", "", "Exception : ", e);
          return false;
      }
      
      return true;
    
    }

    public void setMailServerProperties() {

     String emailPort = Config.getValue("nt.execution.mail.port");// the mail server of the settings, as NTMailUtils
      // System.getProperties returns the JVM-wide properties object, so these SMTP settings stay
      // in it for the whole process.
      emailProperties = System.getProperties();
      emailProperties.put("mail.smtp.port", emailPort);
      emailProperties.put("mail.smtp.auth", "true");
      emailProperties.put("mail.smtp.starttls.enable", "true");

    }

    public void createEmailMessage(String filePath,String emailId,String subj,String bodyTxt) throws AddressException, MessagingException 
    {
        String[] toEmails = {emailId};
        String emailBody = bodyTxt;
        // getDefaultInstance returns one shared session; once it exists, properties passed on
        // later calls do not replace its settings.
        mailSession = Session.getDefaultInstance(emailProperties, null);
        emailMessage = new MimeMessage(mailSession);
        emailMessage.setFrom(new InternetAddress(Config.getValue("nt.execution.mail.from")));

        for (int i = 0; i < toEmails.length; i++) {
            emailMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmails[i]));
        }
          BodyPart messageBodyPart = new MimeBodyPart(); 
          messageBodyPart.setText(emailBody); 
          String realFilePath = filePath;
          String emailSubject = subj;
          emailMessage.setSubject(emailSubject);
          Multipart multipart = new MimeMultipart();
          multipart.addBodyPart(messageBodyPart);
          BodyPart attachmentPart = new MimeBodyPart(); 
          FileDataSource DS = new FileDataSource(realFilePath);
          attachmentPart.setDataHandler(new DataHandler(DS));
          // The attachment is named after the last element of the file path.
          attachmentPart.setFileName(new java.io.File(realFilePath).getName());
          multipart.addBodyPart(attachmentPart);
          emailMessage.setContent(multipart);
    }

    public void sendEmail() throws AddressException, MessagingException {

        String emailHost = Config.getValue("nt.execution.mail.host");
        String fromAdd = Config.getValue("nt.execution.mail.from");
        String fromPwd = Config.getValue("nt.execution.mail.password");
        Transport transport = mailSession.getTransport("smtp");
        // Authenticates with the configured sender address and password before sending to every
        // recipient on the message.
        transport.connect(emailHost, fromAdd, fromPwd);
        transport.sendMessage(emailMessage, emailMessage.getAllRecipients());
        transport.close();
        System.out.println("Email sent successfully.");
    }

}
