/*
 * Defines integer state codes numbered consecutively from 0 to 6, each one greater than the one
 * before.
 */
package constants;

public class StateConstants {
    public static final int SHOWMAIN = 0;
    /**
     * Each code is derived from the previous one, so inserting a state renumbers every later code.
     */
    public static final int SHOWHOWTO = SHOWMAIN + 1;
    public static final int SHOWRANKING = SHOWHOWTO + 1;
    public static final int READY2START = SHOWRANKING + 1;
    public static final int PLAYING = READY2START + 1;
    public static final int SHOWRESULT = PLAYING + 1;
    public static final int READY2BACKHOME = SHOWRESULT + 1;
    
    // インスタンス化させない
    private StateConstants(){}
}
