package resources;

import java.util.ListResourceBundle;

/**
 * The global resource bundle handed to every FXML loader; the views hold their texts themselves.
 */
public class RB extends ListResourceBundle {
	private static final RB instance = new RB();

	public static RB getGlobalResourceBundle() {
		return instance;
	}

	@Override
	protected Object[][] getContents() {
		return new Object[0][];
	}
}
