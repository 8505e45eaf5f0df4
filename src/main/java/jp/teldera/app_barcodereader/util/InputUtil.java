/*
 * InputFilter implementations that limit which characters an Android text field accepts. Apart
 * from SpaceFilter, each one walks the inserted text character by character and keeps the prefix
 * before the first character outside its allowed class. When the very first character fails, it
 * returns an empty string, which drops the whole insertion; fully accepted text is returned
 * unchanged. SpaceFilter and UserIdFilter also look at dest to add a rule for an empty field.
 */
package jp.teldera.app_barcodereader.util;

import android.text.InputFilter;
import android.text.Spanned;

public class InputUtil {
    /** 空白のみの入力を防止 */
    public static class SpaceFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {

            // This applies only when the field is empty and the insert is exactly one whitespace
            // character, including the full-width space. So a first typed " " is dropped, while a
            // pasted run of two spaces or "a b" passes.
            if (dest.length() == 0 && String.valueOf(source).matches("^[\\s　]$")) {
                return "";
            }
            return source;
        }
    }

    public static class UserIdFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // In an empty field the first character must be a letter or digit. So "_abc" typed
            // into an empty field is dropped whole, while the same text after existing input is
            // kept.
            if (dest.length() == 0 && source.length() > 0 && !String.valueOf(source.charAt(0)).matches("^[a-zA-Z0-9]$")) {
                return "";
            }
            int index = 0;

            // The loop runs from index 0 to source.length() rather than from start to end, so the
            // whole source sequence is checked.
            for (; index < source.length(); ++index) {
                String stringChar = String.valueOf(source.charAt(index));
                if (!stringChar.matches("^[a-zA-Z0-9-_.@]$")) {
                    if (index == 0) {
                        return "";
                    } else {
                        // Example: "ab c" keeps "ab", since the space at index 2 is outside the
                        // class.
                        return source.subSequence(0, index);
                    }
                }
            }
            return source;
        }
    }

    public static class PasswordFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            int index = 0;

            for (; index < source.length(); ++index) {
                String stringChar = String.valueOf(source.charAt(index));
                // Example: "pass word" yields "pass", because the space is outside the class of
                // letters, digits and the listed punctuation.
                if (!stringChar.matches("^[a-zA-Z0-9-_:;.$&@.,!?#%]$")) {
                    if (index == 0) {
                        return "";
                    } else {
                        return source.subSequence(0, index);
                    }
                }
            }
            return source;
        }
    }

    public static class FacebookFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int index = 0;

            for (; index < source.length(); ++index) {
                String stringChar = String.valueOf(source.charAt(index));
                // Only letters, digits and the dot pass; "john.doe" is kept whole and "john-doe"
                // becomes "john".
                if (!stringChar.matches("^[a-zA-Z0-9.]$")) {
                    if (index == 0) {
                        return "";
                    } else {
                        return source.subSequence(0, index);
                    }
                }
            }
            return source;
        }
    }

    public static class TwitterFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int index = 0;

            for (; index < source.length(); ++index) {
                String stringChar = String.valueOf(source.charAt(index));
                // Letters, digits and underscore only; "@name" is dropped entirely because "@"
                // fails at index 0.
                if (!stringChar.matches("^[a-zA-Z0-9_]$")) {
                    if (index == 0) {
                        return "";
                    } else {
                        return source.subSequence(0, index);
                    }
                }
            }
            return source;
        }
    }

    public static class MailFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int index = 0;

            for (; index < source.length(); ++index) {
                String stringChar = String.valueOf(source.charAt(index));
                // Each test is on a one-character string, so this pattern works as a
                // single-character class check like the others.
                if (!stringChar.matches("[a-zA-Z0-9!$&*.=^`|~#%'+/?_{}@-]$")) {
                    if (index == 0) {
                        return "";
                    } else {
                        return source.subSequence(0, index);
                    }
                }
            }
            return source;
        }
    }


    public static class TelFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int index = 0;

            for (; index < source.length(); ++index) {
                String stringChar = String.valueOf(source.charAt(index));
                // Example: "03a1" becomes "03", because letters are outside the class.
                if (!stringChar.matches("[0-9-#+*,;]")) {
                    if (index == 0) {
                        return "";
                    } else {
                        return source.subSequence(0, index);
                    }
                }
            }
            return source;
        }
    }
}
