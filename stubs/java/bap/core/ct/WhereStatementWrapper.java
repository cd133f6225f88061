/* BAP 平台替身(stand-in for the BAP platform): 预编译的 where 语句与其参数. */
package bap.core.ct;

public class WhereStatementWrapper {
	private final String statement;
	private final Object[] params;

	public WhereStatementWrapper(String statement, Object[] params) {
		this.statement = statement;
		this.params = params;
	}

	public String getStatement() {
		return statement;
	}

	public Object[] getParams() {
		return params;
	}
}
