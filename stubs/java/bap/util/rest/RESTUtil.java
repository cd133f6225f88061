/* BAP 平台替身(stand-in for the BAP platform): REST 应答, JSON(UTF-8), 出错时为错误状态. */
package bap.util.rest;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public enum RESTUtil {
	GET, PUT, POST, DELETE;

	private static final MediaType JSON = new MediaType(MediaType.APPLICATION_JSON, StandardCharsets.UTF_8);

	public ResponseEntity<String> ok() {
		return ok("{}");
	}

	public ResponseEntity<String> ok(String body) {
		return ResponseEntity.ok().contentType(JSON).body(body);
	}

	public ResponseEntity<String> error() {
		return error(name() + " 操作失败");
	}

	public ResponseEntity<String> error(Exception e) {
		return error(String.valueOf(e.getMessage()));
	}

	private ResponseEntity<String> error(String msg) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("code", "1");
		jsonObject.put("msg", msg);
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).contentType(JSON).body(jsonObject.toString());
	}
}
