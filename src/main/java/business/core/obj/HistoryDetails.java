/*
 * Holds one PgTemp, a list of PgTemps and an int type side by side, with nothing here that links
 * them.
 */
package business.core.obj;

import java.util.List;

public class HistoryDetails {
	
	private PgTemp pgTemp;
	private List<PgTemp> pgTemps;
	private int type;

	public PgTemp getPgTemp() {
		return pgTemp;
	}

	public void setPgTemp(PgTemp pgTemp) {
		this.pgTemp = pgTemp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<PgTemp> getPgTemps() {
		return pgTemps;
	}

	public void setPgTemps(List<PgTemp> pgTemps) {
		this.pgTemps = pgTemps;
	}

	@Override
	public String toString() {
		// A null pgTemp or pgTemps prints as "null" here rather than throwing, because string
		// concatenation handles null references.
		return "HistoryDetails{" + "pgTemp=" + pgTemp + ", type=" + type + ", pgTemps=" + pgTemps + '}';
	}
}
