/*
 * Declares two intent extra keys and a result code, and holds unassigned fields for a product
 * list, search and dose inputs. onCreate only runs the base setup and sets no layout.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.views.adapters.ListaProductosAdapter;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

public class ProductoActivity extends AppCompatActivity {

    public static final String CULTIVO = "com.dorneza.ager.congeladosnavarra.CULTIVO";
    public static final String PRODUCTO_RESPONSE = "com.dorneza.ager.congeladosnavarra.PRODUCTO_RESPONSE";
    /**
     * A custom result code, distinct from Activity.RESULT_OK.
     */
    public static final int OK = 40001;

    private String cultivosel;

    private Realm rm;
    private LinearLayoutManager lmanager;
    private EditText etBusqueda;
    private ListaProductosAdapter adapter;
    private RecyclerView rvlistaproductos;
    private EditText etdosis;
    private Spinner selunidadestratamiento;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
