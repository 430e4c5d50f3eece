/*
 * Shows a job's members as a checkable list of devices and lets the user edit that list before
 * other code reads it back. onCreate or refresh(Object) stores the Space and rebuilds itemList
 * from its member maps. itemList is the same ObservableList the ListView displays, so each change
 * to it shows at once. Removing and adding change only itemList, not the Space, and getMembers and
 * getSelected hand the current maps back to the caller.
 */
package com.eldanex.desktop.jobmembers;

import com.eldanex.base.util.Space;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.IViews;
import com.eldanex.desktop.devices.DeviceCheckBoxListCell;
import com.eldanex.desktop.devices.DeviceItem;
import com.eldanex.desktop.devices.DevicesController;
import com.eldanex.desktop.shared.ViewHolder;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ToolBar;
import javafx.util.Callback;

public class JobMembersController implements Initializable, IView {

    private Space job;
    /**
     * Backing list bound to listView in initialize; every edit goes through it and the view
     * follows.
     */
    private ObservableList<DeviceItem> itemList = FXCollections.observableArrayList();

    @FXML
    private ListView<DeviceItem> listView;
    @FXML
    private ToolBar membersToolbar;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        listView.setItems(itemList);
        // Each row is drawn by a DeviceCheckBoxListCell, whose checkbox state removeMembers and
        // getSelected read through isSelected.
        listView.setCellFactory(new Callback<ListView<DeviceItem>, ListCell<DeviceItem>>() {

            @Override
            public ListCell<DeviceItem> call(ListView<DeviceItem> param) {
                return new DeviceCheckBoxListCell();
            }
        });
    }

    @Override
    public void onCreate(Object data) {
        // Any error is printed and does not propagate out of view creation.
        try {
            refresh(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(Object data) {
    }

    @Override
    public void refresh(Object data) {
        try {
            // The cast throws for anything but a Space, which skips the rebuild; a null data sets
            // job to null, so the rebuild clears the list and then throws, and that error is
            // caught below.
            job = Space.class.cast(data);
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires job to be set first; rebuilds from the job's stored members, so additions or
     * removals made in this view are discarded.
     */
    public void refresh() {
        itemList.clear();
        Collection<Map<String, String>> members = job.getMembers();
        for (Map<String, String> member : members) {
            itemList.add(new DeviceItem(member));
        }
    }

    @FXML
    private void handeRemoveClicked(ActionEvent event) {
        boolean response = EldanexDesktopApplication.getInstance().showYesNoDialog("Do you want to remove selected members?");
        if (response == true) {
            removeMembers();
        }
    }

    private void removeMembers() {
        // The checked items are collected into a separate list first, so itemList is not changed
        // while it is being streamed.
        List<DeviceItem> selectedItems = itemList.stream().filter((p) -> {
            return p.isSelected();
        }).collect(Collectors.toList());

        for (DeviceItem member : selectedItems) {
            itemList.remove(member);
        }

        // A job must keep at least one device: if every item was checked, the removal is undone by
        // reloading the job's members, which also drops any additions not yet read back.
        if (itemList.isEmpty() == true) {
            EldanexDesktopApplication.getInstance().showWarning("Must contain at least one device");
            refresh();
        }
    }

    @FXML
    private void handeAddClicked(ActionEvent event) {
        // The job is passed as the dialog's data; once the call returns, the selection is read
        // from the devices controller.
        ViewHolder vh = EldanexDesktopApplication.getInstance().showViewInDialog(IViews.VIEW_DEVICES, job, "Select devices and close", "", false, (e, o) -> {
        });
        try {
            DevicesController devicesController = DevicesController.class.cast(vh.controller);
            List<DeviceItem> selected = devicesController.getSelected();
            for (DeviceItem item : selected) {
                // Removing first keeps an item that equals one already listed from appearing
                // twice, and it ends up at the end of the list.
                itemList.remove(item);
                itemList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the member maps of checked rows in list order; empty if nothing is checked.
     */
    public Collection<Map<String, String>> getSelected() {
        Collection<Map<String, String>> selectedDevices = new LinkedList<>();
        List<DeviceItem> selectedItems = itemList.stream().filter((p) -> {
            return p.isSelected();
        }).collect(Collectors.toList());
        for (DeviceItem member : selectedItems) {
            selectedDevices.add(member.member);
        }
        return selectedDevices;
    }

    /**
     * Returns the member maps of all rows as currently edited, in list order, which can differ
     * from the job's stored members.
     */
    public Collection<Map<String, String>> getMembers() {
        Collection<Map<String, String>> members = new LinkedList<>();
        List<DeviceItem> items = itemList.stream().collect(Collectors.toList());
        for (DeviceItem member : items) {
            members.add(member.member);
        }
        return members;
    }

    /**
     * Hides the members toolbar; the list rows stay checkable.
     */
    public void setReadOnly() {
        membersToolbar.setVisible(false);
    }

}
