package com.obtaren.top;

import com.obtaren.XIVProperties;
import com.obtaren.common.Constants;
import com.obtaren.common.util.CommandLineParser;
import com.obtaren.common.util.CryptoUtil;
import com.obtaren.state.XIVState;

import org.jfree.util.Log;

/**
 * Handle the arguments passed to the top application
 *
 */
public class XIVTopArguments {

    /** command line parser instance*/
    private static CommandLineParser argParser;

    /** indicates if invalid argument was passed*/
    private boolean invalidArgument = false;

    /** indicates if a password was given and should be decrypted */
    private boolean passwordIsEncrypted = false;

    /** our singleton instance */
    private static XIVTopArguments instance = null;

    /** the selected machine name, null if not supplied.
     *  Also stored in XIVState.s_preSelectedMachineName */
    String selectedMachine = null;

    /**the properties home directory passed by the '-h' parameter */
    String propertiesHomeDir = null;

    private XIVTopArguments() {}

    /**
    * parse and handle the arguments passed to the script
    */
    public void parseArguments(String[] args) {
        // Concatenating the array prints its identity, not its elements.
        Log.info("parsing arguments: " + args);
        try {
            // In the option string, "e" is a plain flag and u, p, m and h each take an argument.
            argParser = new CommandLineParser(args, "eu:p:m:h:", true, false);
        } catch (CommandLineParser.argumentStartWithMinusException e) {
            invalidArgument = true;
        } catch (CommandLineParser.optionArgStartWithMinusException e) {
            invalidArgument = true;
        }

        // This runs even when the parser rejected the arguments.
        addOptions();
    }

    /**
     * return the instance of the arguments used to run the launcher
     * @return the singleton instance
     */
    public static XIVTopArguments getInstance() {
        if (instance == null) {
            instance = new XIVTopArguments();
        }
        return instance;

    }
    /**
     * Options are handled in the order they were given, so -e has to come before -p for the
     * password to be decrypted. A later -p replaces an earlier one, and only the last -u is
     * stored.
     */
    private void addOptions() {
        int c;
        String pass, user = null;
        while ((c = argParser.getNextOption()) != -1) {
            switch (c) {
                case 'e':
                    passwordIsEncrypted = true;
                    break;
                case 'h':
                    propertiesHomeDir = new String(argParser.getOptionArg());
                    // This ensures the directory ends with the OS delimiter, so file names can be
                    // appended directly. For example, "conf" becomes "conf" followed by the
                    // delimiter.
                    if (! propertiesHomeDir.endsWith(Constants.OS_DELIMITER))
                        propertiesHomeDir += Constants.OS_DELIMITER;
                    System.out.println("propertiesHomeDir = "+propertiesHomeDir);
                    break;
                case 'm':
                    selectedMachine = new String(argParser.getOptionArg());
                    XIVState.s_preSelectedMachineName = selectedMachine;
                    break;
                case 'p':
                    pass = new String(argParser.getOptionArg());
                    if(passwordIsEncrypted){
                       try {
                          XIVState.s_userTopPass = CryptoUtil.getInstance().decrypt(pass);
                       }
                       catch(SecurityException se){
                          XIVState.s_userTopPass = null;
                       }
                    }
                    else{
                       XIVState.s_userTopPass = pass;
                    }
                    // The password value itself is never printed.
                    System.out.println("XIVTopArguments:password = *********");
                    break;
                case 'u':
                    user = argParser.getOptionArg();
                    break;
                default:
                    invalidArgument = true;
                    break;
            }


        }
        // This runs once after the loop, and only if some -u was given.
        setUserInProperties(user);
    }

    /**
     * A null user changes nothing. Otherwise the user is saved as last_user_top and the state
     * records that the user came from the command line.
     */
    public void setUserInProperties(String user){
        if (user == null)
            return;
        XIVProperties.getInstance().setProperty("last_user_top",user);
        XIVProperties.getInstance().store();
        XIVState.s_wasTopUserGivenAsParameter = true;
        System.out.println("XIVTopArguments:username = "+XIVProperties.getInstance().getProperty("last_user_top"));
    }

    /**
    * indicates if invalid argument was passed
    * @return true if invalid argument was passed
    */
    public boolean isInvalidArgument() {
        return invalidArgument;
    }

    /**
     * getter for property home directory
     * @return the properties home directory, null if not supplied
     */
    public String getPropertiesHomeDir() {
        return propertiesHomeDir;
    }

    /**
     * destroy the instance and reset the related state
     */
    public static void disposeInstance() {
        instance = null;
        XIVState.s_preSelectedMachineName = null;
        XIVState.s_wasTopUserGivenAsParameter = false;
        XIVState.s_userTopPass = null;
    }
}
