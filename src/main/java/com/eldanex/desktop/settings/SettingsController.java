/*
 * Backs a settings view that shows and saves the data folder and sync poll time, lists linked
 * devices in check-box cells, and shows the stored account and device ids. initialize fills every
 * field from the core services and properties. The add and remove handlers change contacts and
 * then update the shared itemList, which the ListView displays directly. Save writes the folder
 * text and the parsed poll time back through their services, each guarded by its own error dialog.
 * The defaults handler puts fixed values into the fields and then calls save.
 */
package com.eldanex.desktop.settings;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.IUser;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.EldanexDesktopService;
import com.eldanex.desktop.devices.DeviceCheckBoxListCell;
import com.eldanex.desktop.devices.DeviceItem;
import com.eldanex.desktop.shared.EldanexApplication;

import java.io.File;
import java.net.URL;
import java.util.Collection;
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
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.util.Callback;

/**
 * FXML Controller class
 *
 */
public class SettingsController implements Initializable {

    private final DirectoryChooser directoryChooser = new DirectoryChooser();
    private File folderselected;
    /**
     * Bound to listView in initialize, so clearing or adding items here updates the displayed rows
     * without resetting the view's items.
     */
    private ObservableList<DeviceItem> itemList = FXCollections.observableArrayList();
    /**
     * Holds the devices chosen in the last remove action; it is filled and read only inside
     * handleRemoveDeviceClicked.
     */
    private List<DeviceItem> selectedItems;

    @FXML
    private TextField downloadPathTextField;

    @FXML
    private TextField syncFreqTextField;

    @FXML
    private ListView<DeviceItem> listView;

    private TextField emailTextField;

    private PasswordField passwordTextField;

    @FXML
    private TextField accountIdResultTextField;

    @FXML
    private TextField deviceIdTextField;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        listView.setItems(this.itemList);
        // Each row is drawn by a DeviceCheckBoxListCell, and the remove handler reads each item's
        // isSelected, so the check boxes are how the user picks devices to remove.
        listView.setCellFactory(new Callback<ListView<DeviceItem>, ListCell<DeviceItem>>() {
            @Override
            public ListCell<DeviceItem> call(ListView<DeviceItem> param) {
                return new DeviceCheckBoxListCell();
            }
        });
        refreshDevices();

        // Data location
        try {
            // Errors here and for the poll time are swallowed and the field keeps its loaded text,
            // so the view still opens when a service cannot answer.
            downloadPathTextField.setText(DownloadService.getDataDir().getAbsolutePath());
        } catch (Exception ex) {
            // nothing
        }

        // Sync Frequency
        try {
            syncFreqTextField.setText(Integer.toString(EldanexDesktopService.getInstance().getCoreService().getSyncService().getPollTime()));
        } catch (Exception ex) {
            // nothing
        }
        
        accountIdResultTextField.setText(EldanexDesktopService.getInstance().getCoreService().getNetworkService().getSelfDeviceID());

        // account tab
        setAccountTab();
    }

    private void setAccountTab() {
        try {
            accountIdResultTextField.setEditable(false);
            deviceIdTextField.setEditable(false);
            // Both fields are made read-only before being filled from stored properties; any
            // failure is reported as a warning and the view stays open.
            accountIdResultTextField.setText(EldanexProperties.getProperty(IUser.ACCOUNTID));
            deviceIdTextField.setText(EldanexProperties.getProperty(IUser.DEVICEID));
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showWarning("Failed to copy because " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void refreshDevices() {
        // Clearing first makes this a full reload, so calling it again after adding a device gives
        // no duplicate rows; if the contacts service throws, the list stays empty.
        this.itemList.clear();
        try {
            Collection<Map<String, String>> members = EldanexDesktopService.getInstance().getCoreService().getContactsService().getDevices(true);
            for (Map<String, String> member : members) {
                this.itemList.add(new DeviceItem(member));
            }
        } catch (Exception ex) {
            // nothing
        }
    }

    @FXML
    private void handleFolderClicked(ActionEvent event) {
        // A null return means the dialog was closed without a choice, and the field is left
        // unchanged. The chosen path is only shown in the field and is stored when Save is
        // pressed.
        this.folderselected = this.directoryChooser.showDialog(EldanexApplication.getInstance().getStage());
        // dialog cancelled
        if (this.folderselected == null) {
            return;
        }
        this.downloadPathTextField.setText(this.folderselected.getAbsolutePath());
    }

    @FXML
    private void handleAddDeviceClicked(ActionEvent event) {
        // A null from the dialog means it was cancelled. The same id is passed as both arguments
        // to linkContact, and then the whole list is reloaded to show the new device.
        String deviceId = EldanexDesktopApplication.getInstance().showInputDialog("Add device", "Enter the device id to be added");
        // dialog cancelled
        if (deviceId == null) {
            return;
        }
        EldanexDesktopService.getInstance().getCoreService().getContactsService().linkContact(deviceId, deviceId, true);
        refreshDevices();
    }

    @FXML
    private void handleRemoveDeviceClicked(ActionEvent event) {
        // check for confirmation
        boolean response = EldanexDesktopApplication.getInstance().showYesNoDialog("Do you want to remove the selected devices?");
        if (response == false) {
            return;
        }
        // remove
        this.selectedItems = this.itemList.stream()
                .filter(DeviceItem::isSelected)
                .collect(Collectors.toList());
        // For each checked device, a remove-contact message with this user's id and device id is
        // sent first. If sending fails, the failure is ignored so the local delete and unlink
        // still run. Failures of those two calls show an error, and the loop goes on to the next
        // device.
        for (DeviceItem deviceItem : this.selectedItems) {
            Map<String, String> contact = deviceItem.member;
            try {
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append(XMLUtil.xmlTag(IUser.USERID, EldanexDesktopService.getInstance().getCoreService().getUserService().getSelfID()));
                    sb.append(XMLUtil.xmlTag(IUser.DEVICEID, EldanexDesktopService.getInstance().getCoreService().getNetworkService().getSelfDeviceID()));
                    EldanexDesktopService.getInstance().getCoreService().getMessageService().sendMessage(contact.get(IUser.USERID), contact.get(IUser.DEVICEID), IMessage.MSG_REMOVECONTACT, sb.toString());
                } catch (Exception ex) {
                    // nothing
                }
                EldanexDesktopService.getInstance().getCoreService().getContactsService().deleteContact(contact.get(IUser.USERID), contact.get(IUser.DEVICEID));
                // delink
                EldanexDesktopService.getInstance().getCoreService().getContactsService().linkContact(contact.get(IUser.USERID), contact.get(IUser.DEVICEID), false);
            } catch (Exception ex) {
                EldanexDesktopApplication.getInstance().showError("Failed to remove device because " + ex.getMessage());
            }
        }
        // Rows are taken out of the list directly instead of being reloaded through
        // refreshDevices.
        for (DeviceItem member : this.selectedItems) {
            this.itemList.remove(member);
        }
    }

    @FXML
    private void handleSaveClicked(ActionEvent event) {
        // download location
        try {
            // Each setting is saved in its own try, so a bad poll time does not stop the folder
            // from being saved. For example, the text "abc" makes Integer.parseInt throw and shows
            // the sync frequency error.
            DownloadService.setDataDirectory(downloadPathTextField.getText());
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showError("Failed to save location because " + ex.getMessage());
        }
        // sync frequency
        try {
            EldanexDesktopService.getInstance().getCoreService().getSyncService().setPollTime(Integer.parseInt(syncFreqTextField.getText()));
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showError("Failed to save sync frequency because " + ex.getMessage());
        }
    }

    @FXML
    private void handleDefaultsClicked(ActionEvent event) {
        try {
            String userHomePath;
            try {
                // When the home directory cannot be read, the current working directory is used
                // instead. Example: home /home/u gives /home/u/Desktop/EldanexSync.
                userHomePath = new File(System.getProperty("user.home")).getAbsolutePath();
            } catch (Exception e) {
                userHomePath = new File("").getAbsolutePath();
            }
            // The relative child path puts the default folder under Desktop inside whichever base
            // directory was chosen above.
            File dataDir = new File(userHomePath, "Desktop/EldanexSync");
            downloadPathTextField.setText(dataDir.getAbsolutePath());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        try {
            // Ten is written as the default poll time text, and handleSaveClicked then parses it
            // back to an int.
            syncFreqTextField.setText(Integer.toString(10));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // Saving right away makes the defaults take effect without a separate Save click, using
        // the same per-setting error dialogs.
        handleSaveClicked(event);
    }

    @FXML
    private void handleCopyDeviceIdClicked(ActionEvent event) {
        // Copies the id from the network service, not the text shown in the device id field.
        EldanexDesktopApplication.getInstance().copyToClipboard(EldanexDesktopService.getInstance().getCoreService().getNetworkService().getSelfDeviceID());
    }
}
