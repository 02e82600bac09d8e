/*
 * Holds one process-wide premium flag and a "check finished" flag, handed out through a lazily
 * created shared instance. Each getSharedInstance call replaces the listener, so only the latest
 * caller receives callbacks. Marking the check finished reports the current premium value to that
 * listener, so setPremium has to run before setCheckProccessFinished(true) for the listener to see
 * the right answer.
 */
package dorneza.com.visorcatastro.utilsubscription;

import android.app.Activity;
import android.content.SharedPreferences;

public class PremiumManager {
    public static final String PREMIUM_VISORSIGPAC = "visorsigpacpremium01";
    public static final String SUSCRIPCION_PREMIUM = "com.dorneza.suscripcion.premium";

    private Activity activity;

    private SharedPreferences prefs;

    private PremiumManagerListener listener;

    private boolean premium;

    private boolean checkProccessFinished;

    private String savedToken;

    public PremiumManagerListener getListener() {
        return listener;
    }

    public void setListener(PremiumManagerListener listener) {
        this.listener = listener;
    }

    /**
     * commit writes synchronously under "PREMIUMTOKEN" before the in-memory copy in savedToken is
     * updated.
     */
    private void savePremiumToken(String packageName){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREMIUMTOKEN",packageName);
        editor.commit();

        this.savedToken = packageName;


    }

    public boolean isCheckProccessFinished() {
        return checkProccessFinished;
    }

    public void setCheckProccessFinished(boolean checkProccessFinished) {
        this.checkProccessFinished = checkProccessFinished;
        // Only a transition to true notifies; passing false, or having no listener, changes the
        // flag silently.
        if( checkProccessFinished && this.listener != null)
            this.listener.onCheckedFinished(this.premium);
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public static PremiumManager sharedInstance;

    /**
     * The instance is created on the first call only; every call overwrites the listener,
     * including with null.
     */
    public static PremiumManager getSharedInstance(Activity activity,PremiumManagerListener listener){
        if( sharedInstance == null){
            sharedInstance = new PremiumManager();



        }
        sharedInstance.setListener(listener);

        return sharedInstance;
    }



    public interface PremiumManagerListener{
        void onCheckedFinished(boolean hasPremium);
        void onPurchaseFinished(boolean success);
    }

}
