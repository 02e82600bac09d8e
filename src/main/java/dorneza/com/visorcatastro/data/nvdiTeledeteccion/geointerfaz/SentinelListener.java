package dorneza.com.visorcatastro.data.nvdiTeledeteccion.geointerfaz;

import android.graphics.Bitmap;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives the NDVI data of AsyncSentinel. All calls but onFinish come from its worker thread.
 */
public interface SentinelListener {
    void onSemanasDisponibles(List<String> semanas);
    void onIndiceNDVI(Double indice);
    void onImagenNDVI(Bitmap imagen);
    void onSateliteInfo(JSONObject satelite);
    void onFinish();
}
