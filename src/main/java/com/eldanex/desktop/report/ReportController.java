/*
 * Lists a space's file transfers in a three-column table, picking sent or received transfer logs,
 * or files pending send or receive, from the type combo. onCreate or refresh(Object) stores the
 * Space that every fetch reads, so one of them must run before refresh(). A refresh runs on a
 * worker thread: it builds a new paged result, fetches a page, enriches each row map in
 * updateFiles, then posts updateTable to the FX thread, which rebuilds the list bound to the
 * table. The previous and next buttons page through the same result, and double-clicking a row
 * opens that file's local path.
 */
package com.eldanex.desktop.report;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.Space;
import com.eldanex.base.util.TimeUtil;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.EldanexDesktopService;
import com.eldanex.desktop.shared.ui.IView;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class ReportController implements Initializable, IView {

    /**
     * Cursor over the current listing: each refresh replaces it, and the previous and next
     * handlers move it.
     */
    private IPagedResult pr;
    private Space job;
    private ObservableList<ReportModel> data = FXCollections.observableArrayList();
    /**
     * Set while a fetch is in flight, so further refresh calls, including combo changes, return
     * without starting another worker thread.
     */
    private AtomicBoolean isRefreshing = new AtomicBoolean(false);
    //Report FXML
    @FXML
    private TableColumn<ReportModel, String> contactColumn;
    @FXML
    private TableColumn<ReportModel, String> fileColumn;
    @FXML
    private TableColumn<ReportModel, String> dateColumn;
    @FXML
    private ComboBox<String> typeCombo;
    @FXML
    private TableView<ReportModel> tableView;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        //Set the table width according to the window
        contactColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));
        fileColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.6));
        dateColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));

        //Bind data columns to bean properties
        contactColumn.setCellValueFactory(new PropertyValueFactory<>("device"));
        fileColumn.setCellValueFactory(new PropertyValueFactory<>("file"));
        dateColumn.setCellValueFactory(new PropertyValueFactory<>("date"));

        typeCombo.setItems(FXCollections.observableArrayList("Sent", "Received", "Pending send", "Pending receive"));
        typeCombo.setValue("Sent");

        //Bind the data to the table view
        tableView.setItems(data);
    }

    @Override
    public void onCreate(Object data) {
        job = Space.class.cast(data);
        tableView.setRowFactory(tv -> {
            TableRow<ReportModel> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    try {
                        ReportModel rowData = row.getItem();
                        // On a double-click on a non-empty row, looks up the file record by space
                        // ID and the FILEID kept in the row's raw map, then opens its URI entry as
                        // a local path. Any failure becomes a warning.
                        Map<String, String> file = EldanexDesktopService.getInstance().getCoreService().getFilesService().getFile(job.getSpaceID(), rowData.getItem().get(IFile.FILEID));
                        EldanexDesktopApplication.getInstance().openURI(new File(file.get(IFile.URI)).toURI());
                    } catch (Exception e) {
                        EldanexDesktopApplication.getInstance().showWarning("Failed to open file because " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
            return row;
        });
    }

    @Override
    public void refresh(Object data) {
        this.job = Space.class.cast(data);
        refresh();
    }

    @Override
    public void refresh() {
        // A call made while a fetch is running is dropped rather than queued, so a type chosen
        // meanwhile only shows on the next refresh.
        if (isRefreshing.get()) {
            return;
        }
        isRefreshing.set(true);
        EldanexDesktopApplication.getInstance().startWaitCursor();

        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                try {
                    setPagedResult();
                    List<Map<String, String>> items = pr.next();
                    updateFiles(items);
                    //Update the table in the UI thread
                    Platform.runLater(() -> {
                        try {
                            updateTable(items);
                        } catch (Exception e) {
                            EldanexDesktopApplication.getInstance().showPopup(e.getMessage());
                        }
                    });
                } catch (Throwable e) {
                    //Wrapped in a throwable in case there is some runtime exception
                    EldanexDesktopApplication.getInstance().showError("Failed to refresh because " + e.getMessage());
                } finally {
                    // Runs even when the fetch fails. The flag clears before the queued table
                    // update has run.
                    isRefreshing.set(false);
                    EldanexDesktopApplication.getInstance().stopWaitCursor();
                }
                return null;
            }
        };
        //Start thread
        Thread th = new Thread(task);
        th.start();
    }

    private void updateTable(List<Map<String, String>> items) {
        data.clear();
        for (Map<String, String> item : items) {
            data.add(new ReportModel(item));
        }
        //Seems the table view needs a bit of help to show the update immediately
        Platform.runLater(() -> {
            tableView.requestLayout();
        });
    }

    private void setPagedResult() throws Exception {
        // Both log types call one service method and both pending types another, differing only in
        // the status constant. Pending receive and any other value take the default branch.
        switch (typeCombo.getValue()) {
            case "Received":
                pr = EldanexDesktopService.getInstance().getCoreService().getFilesService().getXferLogs(job.getSpaceID(), "%", "%", null, null, IFile.FILE_STATUS_RECEIVED, IUser.CREATED, false, 100);
                break;
            case "Sent":
                pr = EldanexDesktopService.getInstance().getCoreService().getFilesService().getXferLogs(job.getSpaceID(), "%", "%", null, null, IFile.FILE_STATUS_SENT, IUser.CREATED, false, 100);
                break;
            case "Pending send":
                pr = EldanexDesktopService.getInstance().getCoreService().getFilesService().getFilesByStatus(null, true, job.getSpaceID(), IFile.FILE_STATUS_PENDING_SEND, 100L);
                break;
            default:
                pr = EldanexDesktopService.getInstance().getCoreService().getFilesService().getFilesByStatus(null, true, job.getSpaceID(), IFile.FILE_STATUS_PENDING_RECEIVE, 100L);
                break;
        }
    }

    private void updateFiles(List<Map<String, String>> items) {
        for (Map<String, String> item : items) {
            if (typeCombo.getValue().contains("Pending")) {
                // For pending types, the full file record is merged into the item, overwriting
                // shared keys.
                item.putAll(EldanexDesktopService.getInstance().getCoreService().getFilesService().getFile(item.get(ISpace.SPACEID), item.get(IFile.FILEID)));
            }
            if (item.containsKey(IFile.STATUS)) {
                // The constants are made into strings with + "" to match the map's text value. Any
                // status other than pending send or sent counts as incoming.
                if (item.get(IFile.STATUS).equalsIgnoreCase(IFile.FILE_STATUS_PENDING_SEND + "") || item.get(IFile.STATUS).equalsIgnoreCase(IFile.FILE_STATUS_SENT + "")) {
                    //If this was sent by us then owner is "To"
                    item.put(ISpace.OWNER, item.get(IUser.TOUSERID));
                } else {
                    //If we are downloading a file then the contact is the sender or "from"
                    item.put(ISpace.OWNER, item.get(IUser.FROMUSERID));
                }
            } else {
                // Rows with no status entry show the space's owner as the contact.
                item.put(ISpace.OWNER, job.getOwner());
            }
            // CREATED must be decimal milliseconds since the epoch. A missing or non-numeric value
            // throws NumberFormatException out of the loop.
            item.put(IFile.CREATED, TimeUtil.getDayMonthYearTime(new Date(Long.parseLong(item.get(IUser.CREATED)))));
            item.put(ISpace.SUBJECT, job.getSubject());
        }
    }

    @Override
    public void onDestroy(Object data) {
    }

    @FXML
    private void handleRefreshClicked(ActionEvent event) {
        refresh();
    }

    @FXML
    private void handlePrevButtonClicked(MouseEvent event) {
        try {
            // Runs on the FX thread without the wait cursor or the refresh guard. A failure,
            // including pr still being null before any refresh, shows as a popup.
            List<Map<String, String>> items = pr.previous();
            updateFiles(items);
            updateTable(items);
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showPopup(ex.getMessage());
        }
    }

    @FXML
    private void handleNextButtonClicked(MouseEvent event) {
        try {
            List<Map<String, String>> items = pr.next();
            updateFiles(items);
            updateTable(items);
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showPopup(ex.getMessage());
        }
    }

    @FXML
    private void handleValueChanged(ActionEvent event) {
        // Picking a type starts a full refresh, which rebuilds the paged result for it.
        refresh();
    }
}
