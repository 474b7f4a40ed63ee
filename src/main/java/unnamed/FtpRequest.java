package unnamed;

/**
 * One command line of the FTP control connection: the command word, in upper case, and the
 * argument after the first space (null when there is none).
 */
public class FtpRequest {
	private final String command;
	private final String argument;

	public FtpRequest(String line) {
		// "list  -a " gives command "LIST" with argument "-a". A line of spaces gives an empty
		// command.
		line = line.trim();
		int space = line.indexOf(' ');
		if (space < 0) {
			command = line.toUpperCase();
			argument = null;
		} else {
			command = line.substring(0, space).toUpperCase();
			String arg = line.substring(space + 1).trim();
			argument = arg.length() > 0 ? arg : null;
		}
	}

	public String getCommand() {
		return command;
	}

	public String getArgument() {
		return argument;
	}

	public boolean hasArgument() {
		return argument != null;
	}
}
