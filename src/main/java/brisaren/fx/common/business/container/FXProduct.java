/*
 * Declares the FX product as a JadeApplication whose only specific behaviour is its fixed name, FX
 * Product.
 */
package brisaren.fx.common.business.container;

import brisaren.jade.product.JadeApplication;

public final class FXProduct extends JadeApplication {
    /**
     * Configuration du produit.
     * 
     * @see brisaren.jade.product.JadeApplication
     */
    public FXProduct() {
        super();

    }

    /**
     * @see JadeApplication#getName()
     */
    @Override
    public String getName() {
        return "FX Product";
    }

}
