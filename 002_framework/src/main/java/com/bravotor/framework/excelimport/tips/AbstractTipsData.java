/*
 * Empty abstract base for ITipsData implementations; it adds no behavior.
 */
package com.bravotor.framework.excelimport.tips;

public abstract class AbstractTipsData implements ITipsData {


}
