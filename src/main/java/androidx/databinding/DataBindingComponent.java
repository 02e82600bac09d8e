package androidx.databinding;

/**
 * What the data-binding compiler generates for an app whose layouts declare no binding adapters: an empty
 * component.
 */
public interface DataBindingComponent {
}
