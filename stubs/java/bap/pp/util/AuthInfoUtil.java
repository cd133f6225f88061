/* BAP 平台替身(stand-in for the BAP platform): 当前登录用户, 取自容器的登录(BASIC). */
package bap.pp.util;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class AuthInfoUtil {

	private AuthInfoUtil() {
	}

	public static String getLoginName() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getRemoteUser();
	}
}
