/*
 * Fills a list view with devices from the contacts service, one check-box cell per device, and
 * reports which ones the user has ticked. initialize binds the observable list and the cell
 * factory before the first refresh, because refresh only edits that list. refresh can be called
 * again later to rebuild the list. Selection state lives in each DeviceItem, so getSelected and
 * getSelectedAsMap read it straight from the items.
 */
package com.eldanex.desktop.devices;

import com.eldanex.base.service.IUser;
import com.eldanex.desktop.EldanexDesktopService;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class DevicesController implements Initializable {

	/**
	 * The list view is bound to this list, so clearing or adding here updates the view at once.
	 */
	private ObservableList<DeviceItem> itemList = FXCollections.observableArrayList();

	@FXML
	private ListView<DeviceItem> listView;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		listView.setItems(itemList);
		listView.setCellFactory(new Callback<ListView<DeviceItem>, ListCell<DeviceItem>>() {
			@Override
			public ListCell<DeviceItem> call(ListView<DeviceItem> param) {
				return new DeviceCheckBoxListCell();
			}
		});

		refresh();
	}

	public void refresh() {
		try {
			// Cleared first, so a failure while fetching leaves an empty list rather than a stale
			// one.
			itemList.clear();
			List<Map<String, String>> devices = EldanexDesktopService.getInstance().getCoreService()
					.getContactsService().getDevices(true);
			List<Map<String, String>> activeDevices = new LinkedList<>();
			for (Map<String, String> device : devices) {
				try {
					// Only entries carrying a device id are listed; the rest are dropped.
					if (device.containsKey(IUser.DEVICEID)) {
						activeDevices.add(device);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (Map<String, String> member : activeDevices) {
				itemList.add(new DeviceItem(member));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<DeviceItem> getSelected() {
		return itemList.stream().filter(DeviceItem::isSelected).collect(Collectors.toList());
	}

	public Collection<Map<String, String>> getSelectedAsMap() {
		Collection<Map<String, String>> selectedDevices = new LinkedList<>();
		for (DeviceItem member : getSelected()) {
			// Hands back the same map objects the items hold, in list order.
			selectedDevices.add(member.member);
		}
		return selectedDevices;
	}

}
