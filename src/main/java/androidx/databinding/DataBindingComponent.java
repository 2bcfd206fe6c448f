// Normally generated in the app by the data-binding compiler; written by hand here. Empty: the app
// declares no binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
