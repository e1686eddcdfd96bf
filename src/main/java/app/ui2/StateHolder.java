package app.ui2;

// Guarda uma referência ao fragmento de conexão
public final class StateHolder {
    /**
     * The reference is fixed at construction.
     */
    public final ConnectionFragment fragment;

    public StateHolder(ConnectionFragment fragment) {
        this.fragment = fragment;
    }
}
