/*
 * Replacement for the C-printf library, which no registry serves. Written from its callers
 * (utility.datamgt.QuizItem, QuizSheet): it hands the format on to java.util.Formatter and adds
 * the centring conversion %^W.Ps (cut to P characters, centred in W) that Formatter lacks.
 */
package lava.clib.stdio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lava.clib.stdarg.Va_list;

public class Printf {

  private static final Pattern SPEC = Pattern.compile("%([-#+ 0,(^]*)(\\d*)(?:\\.(\\d+))?([a-zA-Z%])");

  public static String format(String fmt, Va_list args) {
    return format(fmt, args.toArray());
  }

  public static String format(String fmt, Object[] args) {
    Object[] use = (Object[]) args.clone();
    StringBuffer out = new StringBuffer();
    Matcher m = SPEC.matcher(fmt);
    int arg = 0;
    while (m.find()) {
      String conv = m.group(4);
      if (conv.equals("%") || conv.equals("n"))
        continue;
      if (m.group(1).indexOf('^') >= 0 && arg < use.length) {
        use[arg] = center(String.valueOf(use[arg]), m.group(2), m.group(3));
        m.appendReplacement(out, "%s");
      }
      arg++;
    }
    m.appendTail(out);
    return String.format(out.toString(), use);
  }

  private static String center(String text, String width, String precision) {
    if (precision != null && text.length() > Integer.parseInt(precision))
      text = text.substring(0, Integer.parseInt(precision));
    int pad = (width.length() == 0) ? 0 : Integer.parseInt(width) - text.length();
    StringBuffer ret = new StringBuffer();
    for (int i = 0; i < pad / 2; i++)
      ret.append(' ');
    ret.append(text);
    for (int i = pad / 2; i < pad; i++)
      ret.append(' ');
    return ret.toString();
  }
}
