/*
 * Serializable holder for the four viewer settings that HandlePreferences writes to and reads from
 * SharedPreferences, so the whole set can travel as one value. Fields keep Java defaults (0, null,
 * false, 0) until the setters run; getPrefs fills all four.
 */
package dorneza.com.visorcatastro.data.sharedpreferences;

import java.io.Serializable;

public class PreferencesTranfers implements Serializable {

    private int tipoMapa;
    private String tipoCapaPrincipal;
    private boolean editAdvanced;
    private int simplifyFactor;


    public PreferencesTranfers(){

    }

    public int getTipoMapa() {
        return tipoMapa;
    }

    public void setTipoMapa(int tipoMapa) {
        this.tipoMapa = tipoMapa;
    }

    public String getTipoCapaPrincipal() {
        return tipoCapaPrincipal;
    }

    public void setTipoCapaPrincipal(String tipoCapaPrincipal) {
        this.tipoCapaPrincipal = tipoCapaPrincipal;
    }

    public boolean isEditAdvanced() {
        return editAdvanced;
    }

    public void setEditAdvanced(boolean editAdvanced) {
        this.editAdvanced = editAdvanced;
    }

    public int getSimplifyFactor() {
        return simplifyFactor;
    }

    public void setSimplifyFactor(int simplifyFactor) {
        this.simplifyFactor = simplifyFactor;
    }
}
