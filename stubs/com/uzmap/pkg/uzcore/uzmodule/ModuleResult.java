// Stand-in for the host engine: the value a _sync method hands back to the script.
package com.uzmap.pkg.uzcore.uzmodule;

public class ModuleResult {
	public final String value;

	public ModuleResult(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
