/* BAP 平台替身(stand-in for the BAP platform): 字符串工具, 交给 commons-lang3. */
package bap.util;

import org.apache.commons.lang3.StringUtils;

public class StringUtil extends StringUtils {
}
