package app.core;

import java.util.StringTokenizer;

// Parses one space separated process line of 11 or 12 tokens into pid,
// foreground flag, package name and user/system times.
public final class ProcessStat {
	public int pid = -1;
	public String packageName;
	public boolean foreground;
	public long userTime;
	public long systemTime;

	public ProcessStat(String line) {
		StringTokenizer stringTok = new StringTokenizer(line, " ");
	
		// For any other token count, pid stays -1 and the other fields keep their defaults.
		if (stringTok.countTokens() != 12 && stringTok.countTokens() != 11)
			return;

		stringTok.nextToken();
		try {
			this.pid = Integer.parseInt(stringTok.nextToken()); // pid comes next

			for(int i = 0; i < 3; i++) {
				stringTok.nextToken();
			}

			this.foreground = stringTok.nextToken().equals("fg");

			for(int i = 0; i < 2; i++) {
				stringTok.nextToken();
			}

			this.packageName = (String)stringTok.nextToken();
			// A name shorter than 2 characters is replaced by the following token, which uses up
			// one more token, when enough tokens remain for both times.
			if(this.packageName.length() < 2 && stringTok.countTokens() > 2) {
				this.packageName = (String)stringTok.nextToken();
			}

			String tmp = (String)stringTok.nextToken();
			String tmp2 = (String)stringTok.nextToken();
			// When a further token remains, the time tokens move along by one.
			if(stringTok.hasMoreTokens()) {
				tmp = tmp2;
				tmp2 = (String)stringTok.nextToken();
			}

			boolean stime_pos = stringTok.hasMoreTokens();
			// Drops the first 3 characters and the last one, so "xxx42y" gives 42.
			if(tmp.length() > 4) {
				this.userTime = Long.parseLong(tmp.substring(3, tmp.length() - 1));
			}

			// Drops the first 2 characters and the last one, so "xx17y" gives 17. A
			// NumberFormatException keeps whatever was parsed before it.
			if(tmp2.length() > 3) {
				this.systemTime = Long.parseLong(tmp2.substring(2, tmp2.length() - 1));
			}
		} catch (NumberFormatException numberException) {
		}
	}

	@Override
	public String toString() {
		return "PID: " + this.pid + " Pkg: " + this.packageName + " utime: " + this.userTime
				+ " stime: " + this.systemTime;
	}
}
