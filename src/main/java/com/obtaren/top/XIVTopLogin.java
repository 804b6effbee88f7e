/*
 * Reusable login dialog for the top application that collects a username and password and reports
 * whether the user confirmed them. initAndShowLogin resets the static flags, fills the fields,
 * positions and shows the dialog, and returns wasLoginConfirmed as it stands when setVisible
 * returns. The OK button or Enter (while OK is selected) runs checkValidityForConfirmButton; a
 * failed check leaves the dialog open, while a pass runs confirmLogin and then closeLoginDialog.
 * Cancel, Escape and closing the frame only close it. confirmLogin saves the username to
 * last_user_top and puts the password in XIVState.s_userTopPass. A caps-lock warning is painted
 * onto the content panel while capsLockOn is true.
 */
package com.obtaren.top;

import com.obtaren.XIVImages;
import com.obtaren.XIVLayout;
import com.obtaren.XIVPreloadImages;
import com.obtaren.XIVProperties;
import com.obtaren.bars.ButtonsBar;
import com.obtaren.common.Constants;
import com.obtaren.common.StorageFunctions;
import com.obtaren.common.XIVComponents.Button.ButtonsFocusManager;
import com.obtaren.common.XIVComponents.Button.XIVDialogButton;
import com.obtaren.common.XIVComponents.Dialog.XIVDialogFrame;
import com.obtaren.common.XIVStatus.UserCategories;
import com.obtaren.common.util.StorageUtil;
import com.obtaren.common.util.Util;
import com.obtaren.globalization.BundleManager;
import com.obtaren.globalization.Resource;
import com.obtaren.state.SystemState;
import com.obtaren.state.XIVState;
import com.obtaren.windows.relatedActions.ValidityCheckResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class XIVTopLogin extends XIVDialogFrame {

    private static final long serialVersionUID = 12L;
    /**
     * Sized from the wider of the two button labels and passed to both XIVDialogButton
     * constructors, so OK and Cancel share one width.
     */
    private int buttonWidth = XIVDialogButton.getMaxWidth(this, new String[]{Constants.CANCEL_BUTTON, Constants.OK_BUTTON});

    /**
     * Created by getInstance and reused on every show, because closing only hides the dialog;
     * clearInstance drops it.
     */
    private static XIVTopLogin instance = null;

    private JButton btnOK = null;
    private JButton btnCancel = null;

    private ButtonsBar jPanelButtons = null;
    private JTextField txtUsername = null;
    private JPasswordField txtPassword = null;

    /**
     * Read by the content panel's paintComponent to decide whether to draw the warning; updated by
     * the password field's key and focus listeners.
     */
    private boolean capsLockOn = false;
    private String errorText = null;
    /**
     * Set only when a typed letter reveals caps lock. Until then a Caps Lock key press is ignored,
     * because the starting state is unknown.
     */
    private boolean firstPassKeyPressedSinceFocus = false;
    private JPanel jPanelContent = null;

    /**
     * Static so isDuringLogin() can be queried without an instance. Set in initAndShowLogin and
     * cleared in closeLoginDialog and clearInstance.
     */
    private static boolean isDuringLogin = false;
    private static boolean wasLoginConfirmed = false;

    private JLabel callerUserLabel;

    /**
     * Attached to both fields and both buttons, so Enter and Escape behave the same wherever focus
     * is. If OK is not selected, Enter only closes the dialog without confirming.
     */
    KeyListener	kl = new KeyAdapter() {
        public void	keyPressed(KeyEvent e) {
            if ( e.getKeyCode()==KeyEvent.VK_ENTER ){
                // confirm only while the OK button is the selected default
                if (getJButtonOK().isSelected()) {
                    // Returning here skips closeLoginDialog, so the dialog stays open with the
                    // failed check's message.
                    if (checkValidityForConfirmButton() != null)
                        return;
                    confirmLogin();
                }
                closeLoginDialog();
            } else if ( e.getKeyCode()== KeyEvent.VK_ESCAPE ){
                closeLoginDialog();
            }
        }
    };

    protected ButtonsFocusManager bfm = new ButtonsFocusManager();

    public static XIVTopLogin getInstance() {
        if (instance  == null) {
            instance = new XIVTopLogin();
        }
        return  instance;
    }

    private XIVTopLogin() {
        super(BundleManager.getInstance().getMessage(Resource.titles, "TOP_LOGIN_TITLE"), 2, new SystemState[]{});
        // Routes the frame's own close through closeLoginDialog so that isDuringLogin is reset
        // even when the user closes the window.
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent e) {
                closeLoginDialog();
            }
        });
        setContentPane(getJPanelAllCC());
    }

    private JTextField getJTextUserName() {
        if (txtUsername == null) {
            txtUsername = new JTextField();
            XIVLayout.setComponentSize(txtUsername, XIVLayout.dialogField);
            txtUsername.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    // Selecting all text on focus lets the next keystroke replace the whole
                    // username.
                    txtUsername.selectAll();
                }
            });
            txtUsername.addKeyListener(kl);
            txtUsername.addFocusListener(defaultButtonSelectionKeeper);
        }
        return txtUsername;
    }


    private JPasswordField getJTextPassword() {
        if (txtPassword == null) {
            txtPassword = new JPasswordField();
            XIVLayout.setComponentSize(txtPassword, XIVLayout.dialogField);
            txtPassword.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    txtPassword.selectAll();
                }
            });
            txtPassword.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    defaultButtonSelectionKeeper.focusGained(e);
                    if(Constants.isWindowsOS || Constants.isMacOS){
                        // On Windows and Mac the toolkit reports the real lock state, and the
                        // repaint shows or hides the warning straight away on focus.
                        capsLockOn = getToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
                        jPanelContent.repaint();
                    }
                }
                public void focusLost(FocusEvent e) {
                    // Clearing both flags hides the warning and restarts the guessing on the next
                    // focus, so a stale guess never carries over between focus visits.
                    capsLockOn = false;
                    firstPassKeyPressedSinceFocus = false;
                    jPanelContent.repaint();
                }
            });

            txtPassword.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent e){
                    if(Constants.isWindowsOS || Constants.isMacOS){
                        capsLockOn = getToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
                    }
                    else { // neither Windows nor Mac: guess the caps lock state from the typed keys
                        // Example: after focus, typing "A" without Shift sets capsLockOn and the
                        // latch. A later Caps Lock press then flips capsLockOn to false. Typing a
                        // lowercase letter without Shift never clears the warning; only this
                        // toggle or losing focus does.
                        if(e.getKeyCode()==KeyEvent.VK_CAPS_LOCK && firstPassKeyPressedSinceFocus)
                            capsLockOn = !capsLockOn;
                        else {
                            // A letter whose case contradicts Shift implies caps lock is on. For
                            // example, "A" without Shift or "a" with Shift. Digits and the
                            // underscore are excluded because they have no case.
                            if(String.valueOf(e.getKeyChar()).matches("\\p{Alpha}") &&
                                    ( (String.valueOf(e.getKeyChar()).toLowerCase().equals(String.valueOf(e.getKeyChar())) && e.isShiftDown()) || (String.valueOf(e.getKeyChar()).toUpperCase().equals(String.valueOf(e.getKeyChar()))&&!e.isShiftDown())) &&
                                    !StorageFunctions.isValidNumber(String.valueOf(e.getKeyChar()))) {
                                capsLockOn = true;
                                firstPassKeyPressedSinceFocus = true;
                            }
                        }
                    }
                    // Repaints after every key so the painted warning follows capsLockOn.
                    jPanelContent.repaint();
                }
            });
            txtPassword.addKeyListener(kl);
            txtPassword.addFocusListener(defaultButtonSelectionKeeper);
        }
        return txtPassword;
    }

    private JButton getJButtonOK() {
        if (btnOK == null) {
            btnOK = new XIVDialogButton(bfm, buttonWidth);
            btnOK.setText(Constants.OK_BUTTON);
            btnOK.addActionListener(new buttonsListener());
            // The selected state is what the Enter handler in kl checks before it confirms, and
            // defaultButton records OK as the dialog's default.
            btnOK.setSelected(true);
            defaultButton = btnOK;
            btnOK.addKeyListener(kl);
        }
        return btnOK;
    }

    private JButton getJButtonCancel() {
        if (btnCancel == null) {
            btnCancel = new XIVDialogButton(bfm, buttonWidth);
            btnCancel.setText(Constants.CANCEL_BUTTON);
            btnCancel.addActionListener(new buttonsListener());
            btnCancel.addKeyListener(kl);
            btnCancel.addFocusListener(defaultButtonSelectionCleaner);
        }
        return btnCancel;
    }

    public boolean initAndShowLogin(String userName, String errorMsg, final JLabel userLabel, Component componentToShowAtCenter){
        // Both static flags are reset on every show, so a confirmation from an earlier show can't
        // leak into this call's return value.
        isDuringLogin = true;
        wasLoginConfirmed = false;
        callerUserLabel = userLabel;

        errorText = errorMsg;
        // The reason the caller gives shows in the dialog's message line.
        lastValidityCheckResult = Util.isEmpty(errorMsg) ? null : new ValidityCheckResult(getJTextUserName(), errorMsg, null);
        // userName must not be null, since trim() is called on it directly.
        getJTextUserName().setText(userName.trim());
        // The password is cleared on each show; only the username is prefilled.
        getJTextPassword().setText(null);

        setResizable(false);
        setLocationRelativeTo(componentToShowAtCenter);

        // The focus request is deferred to the event queue so it runs after the dialog has been
        // shown. It targets the password field when a username was already supplied.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (getFirstFocusedComponent() != null)
                    getFirstFocusedComponent().requestFocus();
            }
        });

        setVisible(true);
        // Returns true only if confirmLogin ran during this show.
        return wasLoginConfirmed;
    }

    protected JComponent[] getInputComponents() {
        return new JComponent[] {txtPassword, txtUsername};
    }

    protected JButton getConfirmButton() {
        return getJButtonOK();
    }

    /**
     * The checks run in order and the first match wins. A null result means valid. The result is
     * also kept in lastValidityCheckResult so the dialog can show its message.
     */
    protected ValidityCheckResult checkValidityForConfirmButton() {
        String msg = null;
        JComponent invalidField = null;
        // The caller's security-admin error keeps blocking until the name changes. Example:
        // last_user_top is "admin" and the field still reads "admin", so it is rejected. Changing
        // the field to "ops" moves on to the next checks.
        if (isSecAdminError(errorText) && !isUserChanged()) {
            msg = errorText;
            invalidField = getJTextUserName();

        } else if (UserCategories.Category.TECH.getSystemString().equals(getJTextUserName().getText().trim())) {
            msg = BundleManager.getInstance().getMessage(Resource.tooltips, "TECH_USER");
            invalidField = getJTextUserName();

        } else if (getJTextUserName().getText().trim().equalsIgnoreCase(Constants.MODES[2])) { //demo!
            msg = BundleManager.getInstance().getMessage(Resource.messages, "TOP_DEMO_MODE_NOT_SUPPORTED");
            invalidField = getJTextUserName();

        } else if (Util.isEmpty(getJTextUserName().getText().trim()))  {
            msg = XIVProperties.getInstance().getMessageProperty("USER_NAME_EMPTY");
            invalidField = getJTextUserName();

        } else if (! StorageFunctions.isUsernameValid(getJTextUserName().getText().trim())) {
            msg = XIVProperties.getInstance().getMessageProperty("TOP_USER_TOO_LONG", StorageFunctions.MAX_USERNAME_LENGTH);
            invalidField = getJTextUserName();

        } else if (String.valueOf(getJTextPassword().getPassword()).equals("")) {
            msg = XIVProperties.getInstance().getMessageProperty("PASSWORD_EMPTY");
            invalidField = getJTextPassword();
        }

        lastValidityCheckResult = (msg == null ? null : new ValidityCheckResult(invalidField, msg, null));
        return lastValidityCheckResult;
    }

    private boolean isSecAdminError(String errorText){
        return Constants.SEC_ADMIN_NOT_PERMITTED.equals(errorText);
    }

    /**
     * A missing last_user_top property makes every field value count as changed, because
     * equals(null) is false.
     */
    private boolean isUserChanged(){
        String lastUsedUser = XIVProperties.getInstance().getProperty("last_user_top");
        String userFromField = getJTextUserName().getText().trim();
        return ! userFromField.equals(lastUsedUser);
    }

    protected Color getExtraTextColor() {
        return XIVImages.resizeDialogStatusLineColor;
    }

    /**
     * Shows the dialog without an error line; errorMsg is null, so lastValidityCheckResult starts
     * out null.
     */
    public boolean initAndShowLogin(String userName, JLabel userLabel, Component componentToShowAtCenter){
        return initAndShowLogin(userName, null, userLabel, componentToShowAtCenter);
    }

    private class buttonsListener implements ActionListener {
        public void actionPerformed(ActionEvent e){
            // Cancel falls through to closeLoginDialog without validating or confirming.
            if (e.getSource().equals(getJButtonOK())) {
                if (checkValidityForConfirmButton() != null)
                    return;
                confirmLogin();
            }
            closeLoginDialog();
        }
    };

    public static boolean isDuringLogin() { return isDuringLogin;}

    /**
     * The username is stored in the properties before the password is copied into XIVState and
     * before the caller's label changes. wasLoginConfirmed is set last.
     */
    private void confirmLogin() {
        XIVProperties.getInstance().setProperty("last_user_top", getJTextUserName().getText().trim());

        XIVTop.getInstance().getXivSessionTimer().refreshProperty(true);
        XIVProperties.getInstance().store();
        XIVState.s_userTopPass = new String(getJTextPassword().getPassword());

        updateCallerUsernameLabel();
        wasLoginConfirmed = true;
    }

    /**
     * Hides rather than disposes, so the singleton and its components are reused by the next
     * initAndShowLogin.
     */
    private void closeLoginDialog() {
        isDuringLogin = false;
        setVisible(false);
    }

    private void updateCallerUsernameLabel() {
        if (callerUserLabel != null) { // the caller might not have a username label
            callerUserLabel.setText(getJTextUserName().getText().trim());
        }
    }

    protected JPanel getJPanelAllCC() {
        if (jPanelContent == null) {
            jPanelContent = new JPanel() {
                private static final long serialVersionUID = 12L;
                // The warning is drawn after super.paintComponent so it appears on top of the
                // panel. It is drawn at fixed panel coordinates, only while capsLockOn is true.
                public void paintComponent(Graphics g) {
                    Graphics2D g2d = (Graphics2D) g;
                    g2d.setRenderingHints(XIVPreloadImages.aAliasT);
                    super.paintComponent(g2d);
                    if (capsLockOn) {
                        g2d.setColor(Color.red);
                        g2d.setFont(XIVImages.dialogFontMsgItalic);
                        g2d.drawString(Constants.TT_CAPS_LOCK_ON, 260, 63);
                    }
                }
            };
            jPanelContent.setOpaque(false);

            JLabel lblUser = StorageUtil.getLabel(Constants.LG_USER, XIVLayout.dialogText, true);
            JLabel lblPassword = StorageUtil.getLabel(Constants.LG_PASSWORD, XIVLayout.dialogText, true);

            jPanelContent.add(lblUser, null);
            jPanelContent.add(getJTextUserName(), null);
            jPanelContent.add(lblPassword, null);
            jPanelContent.add(getJTextPassword(), null);
        }
        return jPanelContent;
    }

    protected ButtonsBar getJPanelButtons() {
        if (jPanelButtons == null ) {
            jPanelButtons = new ButtonsBar(2);
            jPanelButtons.addButton(getJButtonOK());
            jPanelButtons.addButton(getJButtonCancel());
        }
        return jPanelButtons;
    }

    protected JComponent getFirstFocusedComponent() {
        // An empty trimmed username puts the first focus on the username field; otherwise focus
        // goes to the password field.
        return Util.isEmpty(getJTextUserName().getText().trim()) ? getJTextUserName() : getJTextPassword();
    }

    protected int getMaxFieldWidth() { return 0; }
    protected int getMaxNameWidth() { return 0; }

    /**
     * Resets only the dialog's own statics; XIVState.s_userTopPass is left as it is. The next
     * getInstance builds a new dialog.
     */
    public static void clearInstance() {
        instance = null;
        isDuringLogin = false;
        wasLoginConfirmed = false;
    }
}
