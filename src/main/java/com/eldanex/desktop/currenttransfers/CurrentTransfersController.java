/*
 * Controller for the current-transfers table. initialize binds each column to a TransferBean
 * property and fills the list from TransfersService in reverse order. It then registers a callback
 * through which the service reports transfer events. The callback runs its work on the FX thread,
 * moves started transfers to the top and refreshes the table. onDestroy removes the handler, and
 * the clear button empties both the service list and the table.
 */
package com.eldanex.desktop.currenttransfers;

import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.util.TransferBean;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.EldanexDesktopService;
import com.eldanex.desktop.shared.ui.IView;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class CurrentTransfersController implements Initializable, IView {
	/**
	 * Backing list of the table, kept newest first.
	 */
	private ObservableList<TransferBean> data = FXCollections.observableArrayList();

	@FXML
	private TableColumn<TransferBean, String> statusColumn;
	@FXML
	private TableColumn<TransferBean, String> msgColumn;
	@FXML
	private TableColumn<TransferBean, String> contactColumn;
	@FXML
	private TableColumn<TransferBean, String> fileColumn;
	@FXML
	private TableColumn<TransferBean, Double> progressColumn;
	@FXML
	private TableColumn<TransferBean, String> timeColumn;
	@FXML
	private TableView<TransferBean> tableView;

	/**
	 * Events may arrive on any thread, hence runLater. Only XFERSTARTED changes the list: removing
	 * first stops a restarted bean appearing twice. Other events just refresh, so changes inside
	 * beans already listed are redrawn, and exceptions are swallowed.
	 */
	private ICallback<IEvent.EVENT, TransferBean> callback = new ICallback<IEvent.EVENT, TransferBean>() {
		@Override
		public void handleEvent(final IEvent.EVENT event, final TransferBean tb) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						if (event == IEvent.EVENT.XFERSTARTED) {
							data.remove(tb);
							data.add(0, tb);
						} else if (event == IEvent.EVENT.XFERPROGRESSCHANGED) {
						} else if (event == IEvent.EVENT.REMOVED) {
						} else if (event == IEvent.EVENT.XFERFAILED) {
						}
						tableView.refresh();
					} catch (Exception e) {
					}
				}
			});
		}
	};

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		// PropertyValueFactory looks up statusProperty() or getStatus() by name; "FinishTime"
		// therefore resolves through getFinishTime.
		statusColumn.setCellValueFactory(new PropertyValueFactory<TransferBean, String>("status"));
		msgColumn.setCellValueFactory(new PropertyValueFactory<TransferBean, String>("subject"));
		contactColumn.setCellValueFactory(new PropertyValueFactory<TransferBean, String>("owner"));
		fileColumn.setCellValueFactory(new PropertyValueFactory<TransferBean, String>("file"));
		progressColumn.setCellValueFactory(new PropertyValueFactory<TransferBean, Double>("progress"));
		timeColumn.setCellValueFactory(new PropertyValueFactory<TransferBean, String>("FinishTime"));
		tableView.setItems(data);
		tableView.setRowFactory(tv -> {
			TableRow<TransferBean> row = new TableRow<>();
			row.setOnMouseClicked(e -> {
				// Double-clicking a filled row opens the transfer's file; a failure is shown.
				if (e.getClickCount() == 2 && (!row.isEmpty())) {
					TransferBean rowData = row.getItem();
					try {
						// The file record is fetched by the transfer's space and file ids, and its
						// URI entry is turned into a file URI for opening.
						Map<String, String> file = EldanexDesktopService.getInstance().getCoreService().getFilesService().getFile(rowData.getXfer().spaceid, rowData.getXfer().fileid);
						EldanexDesktopApplication.getInstance().openURI(new File(file.get(IFile.URI)).toURI());
					} catch (Exception ex) {
						EldanexDesktopApplication.getInstance().showWarning("Failed to open file because " + ex.getMessage());
					}
				}
			});
			return row;
		});
		// Reversed so existing transfers follow the same newest-first order that add(0, ...)
		// keeps.
		data.addAll(TransfersService.getInstance().getReverse());
		TransfersService.getInstance().setHandler(callback);
	}

	@Override
	public void onCreate(Object data) {
	}

	@Override
	public void refresh(Object data) {
	}

	@Override
	public void onDestroy(Object data) {
		// Clears the handler set in initialize, so events no longer reach this view's table.
		TransfersService.getInstance().setHandler(null);
	}

	@FXML
	private void handleClearClicked(ActionEvent event) {
		// Clears the service's transfer list as well as the table.
		TransfersService.getInstance().clear();
		tableView.getItems().clear();
	}

}
