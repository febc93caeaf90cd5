// Stand-in for androidx.databinding (the data-binding runtime is not served): the type of a binding component.
package androidx.databinding;

public interface DataBindingComponent {
}
