package com.obtaren.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A getopt-style command line parser. In the option string each letter is an option, and a letter
 * followed by ':' takes an argument, either attached ("-uadmin") or as the next word ("-u admin").
 * Options may be grouped ("-eu admin"). Words that do not start with '-' are operands and are
 * skipped; "--" ends the options, and every word after it is an operand.
 * <p>
 * The constructor reads the whole command line at once; getNextOption then walks the options in
 * their order.
 */
public class CommandLineParser {

	/** An operand (a word that is not an option, e.g. one after "--", or a lone "-") starts with '-'. */
	public static class argumentStartWithMinusException extends Exception {
		private static final long serialVersionUID = 1L;

		public argumentStartWithMinusException(String argument) {
			super("Argument starts with '-': " + argument);
		}
	}

	/** An option's argument starts with '-', which usually means the argument itself was left out. */
	public static class optionArgStartWithMinusException extends Exception {
		private static final long serialVersionUID = 1L;

		public optionArgStartWithMinusException(char option, String argument) {
			super("Argument of -" + option + " starts with '-': " + argument);
		}
	}

	private final List<Character> options = new ArrayList<Character>();
	private final List<String> optionArgs = new ArrayList<String>();
	/**
	 * Index of the option last returned by getNextOption; -1 before the first call.
	 */
	private int current = -1;

	/**
	 * @param args the command line
	 * @param optionString the options, e.g. "eu:p:m:h:"
	 * @param optionArgMayStartWithMinus true takes a '-' word after an option that needs an argument
	 *        as that argument (a password may start with '-'); false throws
	 *        optionArgStartWithMinusException for it
	 * @param failOnArgumentStartWithMinus true throws argumentStartWithMinusException for an operand
	 *        that starts with '-'; false skips it like any operand
	 */
	public CommandLineParser(String[] args, String optionString, boolean optionArgMayStartWithMinus,
			boolean failOnArgumentStartWithMinus)
			throws argumentStartWithMinusException, optionArgStartWithMinusException {
		boolean operandsOnly = false;
		for (int i = 0; i < args.length; i++) {
			String word = args[i];
			// A lone "-" is an operand, as is every word once "--" is seen; these are the only
			// operands that can start with '-' and throw.
			if (operandsOnly || !word.startsWith("-") || word.length() == 1) {
				if (failOnArgumentStartWithMinus && word.startsWith("-"))
					throw new argumentStartWithMinusException(word);
				continue;
			}
			if (word.equals("--")) {
				operandsOnly = true;
				continue;
			}
			// Each letter of a group is one option, e.g. "-eu admin" yields e, then u with the
			// argument "admin".
			for (int j = 1; j < word.length(); j++) {
				char c = word.charAt(j);
				int at = optionString.indexOf(c);
				// ':' is never an option letter, even though it appears in optionString.
				if (c == ':' || at < 0) {
					add('?', null); // unknown option
				} else if (at + 1 < optionString.length() && optionString.charAt(at + 1) == ':') {
					String arg = null;
					if (j + 1 < word.length()) {
						arg = word.substring(j + 1);
					} else if (i + 1 < args.length) {
						arg = args[++i];
						// Only a separate next word is checked; an attached argument, as in
						// "-u-x", is taken as "-x" either way.
						if (!optionArgMayStartWithMinus && arg.startsWith("-"))
							throw new optionArgStartWithMinusException(c, arg);
					}
					// A missing argument is reported like an unknown option.
					add(arg == null ? '?' : c, arg);
					// The argument used up the rest of this word, so no more letters are read from
					// it.
					break;
				} else {
					add(c, null);
				}
			}
		}
	}

	private void add(char option, String arg) {
		options.add(option);
		optionArgs.add(arg);
	}

	/**
	 * @return the next option's letter, '?' for an unknown option or one missing its argument, -1
	 *         after the last option
	 */
	public int getNextOption() {
		// Once past the end, every further call returns -1 and current stays where it is.
		if (current + 1 >= options.size())
			return -1;
		return options.get(++current);
	}

	/**
	 * @return the argument of the option last returned by getNextOption, null if it takes none
	 */
	public String getOptionArg() {
		// A '?' entry for a missing argument holds null here too.
		return current < 0 || current >= optionArgs.size() ? null : optionArgs.get(current);
	}
}
