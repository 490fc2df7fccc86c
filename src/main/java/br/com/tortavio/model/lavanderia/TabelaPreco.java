/*
 * A price table model that adds only a serialization version to AbstractModel.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

public class TabelaPreco extends AbstractModel
{
	private static final long serialVersionUID = -2876994310640038904L;
	
}
