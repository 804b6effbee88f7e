/*
 * Checks that XIVTopArguments.parseArguments leaves its results in XIVState's static fields and in
 * the home's properties file, and exercises CommandLineParser directly. tearDown disposes the
 * singleton after each test, so the next getInstance starts fresh. Inside a test, disposeInstance
 * is called before a second argument list is parsed.
 */
package com.obtaren.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obtaren.XIVProperties;
import com.obtaren.common.util.CommandLineParser;
import com.obtaren.common.util.CryptoUtil;
import com.obtaren.state.XIVState;

public class XIVTopArgumentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		XIVTopArguments.disposeInstance();
	}

	@Test
	public void argumentsLeaveTheStateXIVTopReads() throws Exception {
		String home = tmp.getRoot().getPath();
		XIVTopArguments arguments = XIVTopArguments.getInstance();
		// a password may start with '-'
		arguments.parseArguments(new String[] {"-h", home, "-u", "admin", "-p", "-pw", "-m", "sys1"});

		assertFalse(arguments.isInvalidArgument());
		// The home directory comes back with a trailing separator.
		assertEquals(home + File.separator, arguments.getPropertiesHomeDir());
		assertEquals("-pw", XIVState.s_userTopPass);
		assertEquals("sys1", XIVState.s_preSelectedMachineName);
		assertTrue(XIVState.s_wasTopUserGivenAsParameter);

		// After XIVProperties.init reads this home, the -u user is found there as last_user_top.
		XIVProperties.init(false, arguments.getPropertiesHomeDir());
		Properties stored = new Properties();
		try (InputStream in = new FileInputStream(new File(home, "xiv-general.properties"))) {
			stored.load(in);
		}
		assertEquals("admin", stored.getProperty("last_user_top"));
	}

	@Test
	public void encryptedPasswordIsDecryptedAndABadOneLeavesNone() {
		// With -e, the -p value is decrypted, so a value CryptoUtil encrypted comes back as plain
		// text.
		XIVTopArguments.getInstance().parseArguments(new String[] {"-e", "-p", CryptoUtil.getInstance().encrypt("s3cret")});
		assertEquals("s3cret", XIVState.s_userTopPass);

		XIVTopArguments.disposeInstance();
		// A plain value given with -e fails to decrypt, and no password is set.
		XIVTopArguments.getInstance().parseArguments(new String[] {"-e", "-p", "s3cret"});
		assertNull(XIVState.s_userTopPass);
	}

	@Test
	public void unknownOptionOrMissingArgumentMarksTheArgumentsInvalidAndParsingGoesOn() {
		XIVTopArguments arguments = XIVTopArguments.getInstance();
		// The unknown -x marks the arguments invalid, but the -m after it still takes effect.
		arguments.parseArguments(new String[] {"-x", "-m", "sys2"});
		assertTrue(arguments.isInvalidArgument());
		assertEquals("sys2", XIVState.s_preSelectedMachineName);

		XIVTopArguments.disposeInstance();
		arguments = XIVTopArguments.getInstance();
		// A trailing -u with no value is invalid and does not mark the user as given.
		arguments.parseArguments(new String[] {"-m", "sys3", "-u"});
		assertTrue(arguments.isInvalidArgument());
		assertEquals("sys3", XIVState.s_preSelectedMachineName);
		assertFalse(XIVState.s_wasTopUserGivenAsParameter);
	}

	@Test
	public void parserTakesGroupedAndAttachedOptionsAndSkipsOperands() throws Exception {
		// In "eu:m:", letters followed by ':' take a value. "-eusam" yields e, then u with the
		// attached value "sam". The third flag, true, lets an option value start with '-'.
		CommandLineParser parser = new CommandLineParser(new String[] {"-eusam", "word", "--", "-m"}, "eu:m:", true, false);
		assertEquals('e', parser.getNextOption());
		assertEquals('u', parser.getNextOption());
		assertEquals("sam", parser.getOptionArg());
		// No more options: "word" is an operand, and the "-m" after "--" is not read as an option.
		assertEquals(-1, parser.getNextOption());
	}

	@Test(expected = CommandLineParser.optionArgStartWithMinusException.class)
	public void parserRefusesAnOptionArgumentStartingWithMinusWhenAsked() throws Exception {
		// The constructor parses at once; with the third flag false, the value "-e" given to -u is
		// refused.
		new CommandLineParser(new String[] {"-u", "-e"}, "eu:", false, false);
	}

	@Test(expected = CommandLineParser.argumentStartWithMinusException.class)
	public void parserRefusesAnOperandStartingWithMinusWhenAsked() throws Exception {
		// With the fourth flag true, an operand starting with '-' after "--" is refused.
		new CommandLineParser(new String[] {"--", "-e"}, "eu:", true, true);
	}
}
