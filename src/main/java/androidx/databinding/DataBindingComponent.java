package androidx.databinding;

/**
 * The per-app binding component that the data binding compiler writes. This app's binding
 * adapters are all static, so the component has no members.
 */
public interface DataBindingComponent {
}
