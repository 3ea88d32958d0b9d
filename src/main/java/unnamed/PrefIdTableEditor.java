/*
 * Subclass of the inner IdEditor that binds it to the given table as its enclosing instance.
 */
package unnamed;

class PrefIdTableEditor extends PrefIdTable.IdEditor {

	PrefIdTableEditor(PrefIdTable table) {
		table.super();
	}

}
