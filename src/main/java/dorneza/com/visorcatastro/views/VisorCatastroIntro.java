/*
 * Shows onboarding slides through the material-intro IntroActivity. A true "skipintro" extra
 * leaves out the four slides about the map, search, selection and viewing, so only the two slides
 * about notes remain. The next button moves forward and closes the screen after the last slide.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

public class VisorCatastroIntro extends IntroActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        getSupportActionBar().hide();

        // Without the extra, six slides show; with skipintro true, two show.
        if(!getIntent().getBooleanExtra("skipintro",false)){
            addSlide(new SimpleSlide.Builder()
                    .title("Explora el mapa")
                    .description("Selecciona una parcela (1) y en la barra superior (2) aparecerá la referencia catastral y la superficie. Si quieres obtener más información pica en esa barra superior")
                    .image(R.drawable.slide_1)
                    .background(R.color.verdeclarito)
                    .build());

            addSlide(new SimpleSlide.Builder()
                    .title("Busca")
                    .description("Utiliza el buscador avanzado para localizar cualquier parcela catastral seleccionando la provincia, localidad y vía.")
                    .image(R.drawable.slide_2)
                    .background(R.color.verdeclarito)
                    .build());

            addSlide(new SimpleSlide.Builder()
                    .title("Selecciona")
                    .description("Selecciona los inmuebles cuya información catastral quieras visualizar.")
                    .image(R.drawable.slide_3)
                    .background(R.color.verdeclarito)
                    .build());

            addSlide(new SimpleSlide.Builder()
                    .title("Visualiza")
                    .description("Visualiza la información catastral. Copia la referencia catastral en el portapapeles picando en el código.")
                    .image(R.drawable.slide_4)
                    .background(R.color.verdeclarito)
                    .build());

        }

        addSlide(new SimpleSlide.Builder()
                .title("Registra notas")
                .description("Registra notas de texto, de audio e imágenes desde la libreta de notas de cada uno de tus inmuebles favoritos")
                .image(R.drawable.slide_5)
                .background(R.color.verdeclarito)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title("Visualiza notas")
                .description("Visualiza las notas registradas y elimínalas realizando una pulsación prolongada")
                .image(R.drawable.slide_6)
                .background(R.color.verdeclarito)
                .build());
        setButtonNextVisible(true);
        // With this mode the next button advances each slide and, on the last one, finishes the
        // activity.
        setButtonNextFunction(BUTTON_NEXT_FUNCTION_NEXT_FINISH);
    }
}
