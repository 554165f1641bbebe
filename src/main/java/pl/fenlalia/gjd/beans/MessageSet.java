/*
 * Serializable holder for a titled set of buttons. Each button has a text, a string array of
 * parameters and an action looked up from an integer code.
 */
package pl.fenlalia.gjd.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageSet implements Serializable
{
    public String title;

    /**
     * Starts as an empty list, so a new set has no buttons rather than a null list.
     */
    public List<MessageSetButton> buttons = new ArrayList<MessageSetButton>();

    public static class MessageSetButton implements Serializable
    {
        public String text;

        public String[] parameters;
        public enum ButtonAction implements Serializable
        {
            CLOSE_POPUP(0), LOGOUT(1), SEND_SMS_MESSAGE(2), GO_TO_WEB_PAGE(3);

            public int mCode;

            ButtonAction(int code)
            {
                mCode = code;
            }

            /**
             * Compares mCode across the constants in order; any code outside 0 to 3 returns null.
             */
            public static ButtonAction getByCode(int code)
            {
                for (ButtonAction buttonAction : values())
                {
                    if (buttonAction.mCode == code)
                    {
                        return buttonAction;
                    }
                }
                return null;
            }
        }

        public ButtonAction action;
    }
}
