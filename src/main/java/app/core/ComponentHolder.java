/*
 * Holds one ProviderOwner.Component, fixed at construction, behind the Provider interface.
 */
package app.core;

import providers.ProviderOwner;

public final class ComponentHolder implements Provider {
    private final ProviderOwner.Component component;

    public ComponentHolder(ProviderOwner.Component component) {
        this.component = component;
    }
}
