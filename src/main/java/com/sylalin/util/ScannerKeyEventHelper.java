/*
 * Turns a stream of hardware key events, such as those a keyboard-style barcode scanner sends,
 * into text. analysisKeyEvent tracks Shift through checkLetterStatus, maps each key press to a
 * character with getInputCode, appends it to a shared buffer and reports every press to the
 * ScanListener. An Enter press hands the whole buffer to onScanSuccess and empties it, so the
 * buffer holds only the characters typed since the last Enter or reset.
 */
package com.sylalin.util;

import android.view.KeyEvent;

public class ScannerKeyEventHelper {
    /**
     * Both callbacks run synchronously inside analysisKeyEvent; onScanChar receives the live
     * buffer itself, after that press has been applied.
     */
    public interface ScanListener {
        void onScanSuccess(String barcode);

        void onScanChar(StringBuffer result, String ch);
    }

    private final int mDeviceId;
    /**
     * Characters collected since the last Enter or reset; a Delete press removes the last one.
     */
    private final StringBuffer mStringBufferResult;
    /**
     * True while a Shift key is held, set by checkLetterStatus from the Shift down and up events.
     */
    private boolean mCaps = false;
    private final ScanListener mScanListener;

    public ScannerKeyEventHelper(ScanListener scanListener) {
        mDeviceId = 0;
        mScanListener = scanListener;
        mStringBufferResult = new StringBuffer();
    }

    /**
     * Drops any partial input so the next character starts a new code.
     */
    public void reset(){
        mStringBufferResult.setLength(0);
    }

    public void analysisKeyEvent(KeyEvent event) {
        // Runs for every action so that a Shift release clears mCaps; only presses below change
        // the text.
        checkLetterStatus(event);
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            char aChar = getInputCode(event);
            if (aChar != 0) {
                mStringBufferResult.append(aChar);
                mScanListener.onScanChar(mStringBufferResult, String.valueOf(aChar));
            } else {
                // Keys with no character are reported by the last part of their key name, e.g.
                // KEYCODE_SHIFT_LEFT gives "LEFT" and KEYCODE_ENTER gives "ENTER"; only a name
                // ending in DEL removes the last buffered character.
                String[] ks = KeyEvent.keyCodeToString(event.getKeyCode()).split("_");
                if (ks.length > 0) {
                    String last = ks[ks.length - 1];
                    if (last.equalsIgnoreCase("DEL") && mStringBufferResult.length() > 0) {
                        mStringBufferResult.delete(mStringBufferResult.length() - 1, mStringBufferResult.length());
                    }
                    mScanListener.onScanChar(mStringBufferResult, last);
                }
            }

            // Enter has already gone through the branch above as "ENTER", so listeners see it in
            // onScanChar before onScanSuccess; the buffer is emptied before onScanSuccess runs, so
            // the barcode string is the only remaining copy of the text.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                String s = mStringBufferResult.toString();
                if (mScanListener != null) {
                    mStringBufferResult.setLength(0);
                    mScanListener.onScanSuccess(s);
                }
            }
        }
    }

    /**
     * Only Shift keys change mCaps: a down event sets it and any other action clears it.
     */
    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mCaps = event.getAction() == KeyEvent.ACTION_DOWN;
            Log.debug(mCaps ? "1111111111111111" : "222222222222222222");
        }
    }

    /**
     * Returns the typed character for a key press, or 0 when the key has none, which the caller
     * then treats as a named key.
     */
    private char getInputCode(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            int a;
            if (mCaps) {
                a = 'A';
            } else {
                a = 'a';
            }
            // Relies on KEYCODE_A to KEYCODE_Z being consecutive: with Shift up, KEYCODE_C is two
            // past KEYCODE_A, giving 'a' + 2 = 'c'.
            return (char) (a + keyCode - KeyEvent.KEYCODE_A);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (mCaps) {
                // Shifted digits index this string by the digit value, so KEYCODE_2 gives '@' and
                // KEYCODE_0 gives ')'.
                return ")!@#$%^&*(".charAt(keyCode - KeyEvent.KEYCODE_0);
            }
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        } else {
            char aChar = 0;
            //获取当前按键的字符
            String[] ks = KeyEvent.keyCodeToString(event.getKeyCode()).split("_");
            // Other keys whose name ends in a number, such as KEYCODE_NUMPAD_7, yield the first
            // character of that ending when ExtFunc.isNumber accepts it; a single-part name is
            // skipped.
            if (ks.length > 1) {
                String last = ks[ks.length - 1];
                if (ExtFunc.isNumber(last)) {
                    aChar = last.charAt(0);
                }
            }

            // Shift selects the upper symbol only for the keys that check mCaps. Period,
            // apostrophe and comma ignore it.
            if (aChar == 0) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_PERIOD:
                        //英文句号
                        return '.';
                    // Delete maps to no character so that analysisKeyEvent handles it by its name
                    // and removes one buffered character.
                    case KeyEvent.KEYCODE_DEL:
                        //回退
                        break;
                    case KeyEvent.KEYCODE_MINUS:
                        //减号
                        if (mCaps) {
                            return '_';
                        }
                        return '-';
                    case KeyEvent.KEYCODE_EQUALS:
                        //等号
                        if (mCaps) {
                            return '+';
                        }
                        return '=';
                    case KeyEvent.KEYCODE_LEFT_BRACKET:
                        //左中括号
                        if (mCaps) {
                            return '{';
                        }
                        return '[';
                    case KeyEvent.KEYCODE_RIGHT_BRACKET:
                        //右中括号
                        if (mCaps) {
                            return '}';
                        }
                        return ']';
                    case KeyEvent.KEYCODE_BACKSLASH:
                        //反斜杠
                        if (mCaps) {
                            return '|';
                        }
                        return '\\';
                    case KeyEvent.KEYCODE_SEMICOLON:
                        //分号
                        if (mCaps) {
                            return ':';
                        }
                        return ';';
                    case KeyEvent.KEYCODE_APOSTROPHE:
                        //单引号
                        return '\'';
                    case KeyEvent.KEYCODE_SLASH:
                        //斜线
                        if (mCaps) {
                            return '?';
                        }
                        return '/';
                    case KeyEvent.KEYCODE_COMMA:
                        //英文逗号
                        return ',';
                    case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                        //数字区 /
                        return '/';
                    case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                        //数字区 *
                        return '*';
                    case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                        //数字区 -
                        return '-';
                    case KeyEvent.KEYCODE_NUMPAD_ADD:
                        //数字区 +
                        return '+';
                    case KeyEvent.KEYCODE_NUMPAD_DOT:
                        //数字区 .
                        return '.';
                }
            } else {
                return aChar;
            }
        }
        // Reached for Delete and for every key not listed, including Enter.
        return 0;
    }
}
