package org.jxls.extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jxls.common.Context;
import org.jxls.util.JxlsHelper;

/** Stand-in for the maker's jxls extension: fills a template with jxls's own JxlsHelper. */
public class CavJxlsHelper {

  public static CavJxlsHelper getInstance() {
    return new CavJxlsHelper();
  }

  public void processTemplate(InputStream template, OutputStream out, Context context) throws IOException {
    JxlsHelper.getInstance().processTemplate(template, out, context);
  }
}
