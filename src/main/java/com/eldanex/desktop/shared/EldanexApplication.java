/*
 * Base JavaFX application that owns the main window and a shared BorderPane whose center is
 * swapped by setView. start stores the stage, builds and shows the scene, shows a loading view,
 * then runs onBeforeReady on a worker thread and onReady on the FX thread once that task succeeds;
 * failures in either step are logged and shown through showError. The constructor stores the
 * instance in a static field so static helpers such as showPopup can reach the stage. The dialog,
 * popup, cursor and window-geometry helpers attach to or position themselves against that stage,
 * and createView is the common FXML loader that hands data to controllers.
 */
package com.eldanex.desktop.shared;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.EventService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.PreferencesService;
import com.eldanex.desktop.shared.ui.IView;
import com.eldanex.desktop.shared.ui.popup.PopupController;

import java.awt.Desktop;
import java.awt.Point;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

import resources.RB;

public abstract class EldanexApplication extends Application{
	protected String[] args;

	protected Stage stage;
	protected Scene rootScene;
	/**
	 * Root layout of rootScene; setView replaces only its center, so loadApp must have built it
	 * before any view is set.
	 */
	BorderPane main;

	protected static ICallback callback;

	public abstract void login();
	public abstract void logout(boolean showConfirmation);

	/**
	 * Runs on the worker thread started in start, so it must not touch scene nodes directly;
	 * onReady follows only if it returns without throwing.
	 */
	protected abstract void onBeforeReady();
	/**
	 * Called on the FX application thread from the task's success handler; an exception here is
	 * logged and reported through showError.
	 */
	protected abstract void onReady();
	/**
	 * Resource path passed to Image in loadApp for the window icon.
	 */
	protected abstract String getIconResource();

	/**
	 * Set in the constructor, so the last instance created is the one returned.
	 */
	private static EldanexApplication instance;
	public static EldanexApplication getInstance(){
		return instance;
	}

	public EldanexApplication() throws Exception{
		// With implicit exit off, hiding the last window, as the close handler does, leaves the
		// JavaFX runtime alive so the app keeps running in the background.
		Platform.setImplicitExit(false);
		instance=this;
	}

	public void init() throws Exception{
		super.init();
		// Copies the raw command-line parameters into args in order, e.g. ["a","b"] gives
		// args[0]="a" and args[1]="b".
		List<String> arr=getParameters().getRaw();
		try{
			this.args=new String[arr.size()];
			for(int i=0;i<arr.size();i++){
				this.args[i]=arr.get(i);
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	public void start(Stage stage) throws Exception{

		this.stage=stage;
		// loadApp must run first because it creates main, which setView fills.
		loadApp();

		setView("/com/eldanex/desktop/shared/ui/loading.fxml");
		Task<Void> task = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				onBeforeReady();
				return null;
			}
		};

		// JavaFX delivers task state events on the FX thread, so onReady may build UI directly.
		task.setOnSucceeded(e -> {
			try{
				onReady();
			}catch(Exception x){
				LogService.log("Failed to start app because "+x.toString(),Level.SEVERE);
				showError("Failed to start app because "+x.toString());
			}
		});
		task.setOnFailed(e -> {
			LogService.log("Failed to start because "+e.toString()+", "+e.getSource().getMessage(),Level.SEVERE);
			showError("Failed to start because "+e.toString());
		});

		Thread th = new Thread(task);
		th.start();
	}

	public Stage getStage(){
		return stage;
	}

	/**
	 * Any failure while building the window shows a blocking error alert and ends the JVM, since
	 * everything else depends on main and rootScene.
	 */
	private void loadApp() throws Exception{

		try{
			stage.getIcons().add(new Image(getIconResource()));
			// Once initialised, closing the window only hides it and keeps the app running
			stage.setOnCloseRequest(e -> {
				// Consuming the event stops JavaFX from closing the window itself, leaving the
				// choice to the branch below.
				e.consume();
				// Before ISINITED is true, closing quits both the FX runtime and the JVM;
				// afterwards the window is only hidden and a NOTIFY event with a subject and
				// description is published.
				boolean isInited=EldanexProperties.getBooleanProperty("ISINITED", false);
				if(!isInited){
					Platform.exit();
					System.exit(0);
				}else{
					stage.hide();
					Map<String,String> params=new HashMap<>();
					params.put(ISpace.SUBJECT, "Filebridge is running in the background");
					params.put(ISpace.DESCRIPTION, "Click 'Quit' to close Filebridge completely.");
					EventService.publish(IEvent.EVENT.NOTIFY, params);
				}
			});

			main = new BorderPane();

			rootScene = new Scene(main);

			// Light JMetro theme on the scene, plus the application's own styles.css.
			JMetro jMetro = new JMetro(Style.LIGHT);
			jMetro.setScene(rootScene);
			rootScene.getStylesheets().add("/resources/styles.css");

			main.getStyleClass().add("eldanex");

			stage.setScene(rootScene);
			stage.setMinWidth(600.0);
			stage.setMinHeight(800.0);

			stage.show();

		}catch(Exception x){
			Alert alert = new Alert(Alert.AlertType.ERROR, x.getMessage());
			alert.getDialogPane().setMinWidth(600.0);
			alert.showAndWait();
			System.exit(0);
		}
	}

	/**
	 * Centers the current stage size within the primary screen's visual bounds, e.g. a 1920x1040
	 * area and a 600x800 stage give x=660, y=120.
	 */
	public void centerStage(){
		Rectangle2D screenSize = Screen.getPrimary().getVisualBounds();
		double x = (screenSize.getWidth()-stage.getWidth())/2;
		double y = (screenSize.getHeight()-stage.getHeight())/2;
		stage.setX(x);
		stage.setY(y);
	}

	/**
	 * Same arithmetic as centerStage, truncated to int for the AWT Point that showError uses to
	 * place the license alert.
	 */
	public java.awt.Point getCenter() {
		Rectangle2D screenSize = Screen.getPrimary().getVisualBounds();
		double x = (screenSize.getWidth()-stage.getWidth())/2;
		double y = (screenSize.getHeight()-stage.getHeight())/2;
		return new java.awt.Point((int)x,(int)y);
	}

	/**
	 * createView logs its own load errors and returns a null node, which leaves the center empty;
	 * any other throwable is printed and the previous view stays.
	 */
	public void setView(String fxmlPath,Object o){
		try{
			ViewHolder vh=createView(fxmlPath,o);
			main.setCenter(vh.node);
		}catch(Throwable x){
			x.printStackTrace();
		}
	}
	public void setView(String fxmlPath){
		// Passes an empty string rather than null, so a plain ICallback controller still receives
		// SETPARAMS.
		setView(fxmlPath,"");
	}

	/**
	 * Returns true only when Yes is chosen; No, closing the window or any exception all give
	 * false.
	 */
	public boolean showYesNoDialog(String desc){
		boolean confirmed=false;
		try{
			ButtonType yes=new ButtonType("Yes");
			ButtonType no=new ButtonType("No");

			Alert alert = new Alert(Alert.AlertType.CONFIRMATION, desc, yes, no);

			// A wrapping Label replaces the default content so long text wraps inside the 600-wide
			// pane.
			Label label=new Label(desc);
			label.setWrapText(true);


			alert.getDialogPane().setContent(label);
			alert.getDialogPane().setMinWidth(600.0);
			Stage alertWindow=(Stage)alert.getDialogPane().getScene().getWindow();

			// JavaFX does not close a dialog from the window's close button unless it has a
			// cancel-type button, and Yes and No are not, so this handler closes it explicitly.
			alertWindow.setOnCloseRequest(e -> alertWindow.close());
			alert.setHeaderText("Please confirm");
			alert.initOwner(stage);
			alert.showAndWait();

			if (alert.getResult() == yes) {
				confirmed=true;
			}
		}catch(Exception x){
			;
		}
		return confirmed;
	}
	public String showInputDialog(String title,String header){
		TextInputDialog dialog = new TextInputDialog();
		dialog.setTitle(title);
		dialog.setHeaderText(header);
		Optional<String> result = dialog.showAndWait();
		// Cancelling or closing the dialog gives null.
		return result.orElse(null);
	}

	/**
	 * Resets to the default cursor and then sets WAIT; off the FX thread both steps are queued
	 * with runLater, so the cursor changes after this method returns.
	 */
	public void startWaitCursor(){
		try {
			if(Platform.isFxApplicationThread()){
				stopWaitCursor();
				try{
					stage.getScene().setCursor(Cursor.WAIT);
				}catch (Exception e) {
					;
				}
			}else{
				Platform.runLater(new Runnable(){
					@Override
					public void run() {
						stopWaitCursor();
						try{
							stage.getScene().setCursor(Cursor.WAIT);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Restores the default cursor, either directly on the FX thread or queued with runLater;
	 * failures are ignored.
	 */
	public void stopWaitCursor(){
		try {
			if(Platform.isFxApplicationThread()){
				try{
					stage.getScene().setCursor(Cursor.DEFAULT);
				}catch (Exception e) {
					;
				}
			}else{
				Platform.runLater(new Runnable(){
					@Override
					public void run() {
						try{
							stage.getScene().setCursor(Cursor.DEFAULT);
						}catch (Exception e) {
							;
						}
					}
				});
			}

		}catch (Exception e) {
			;
		}
	}

	/**
	 * Loads the shared popup view with the message as data; with no anchor node it is shown on the
	 * main stage, otherwise at the screen position of the node's top-left corner. It hides on
	 * outside clicks or Escape, and autofix keeps it on screen.
	 */
	public static void showPopup(String message,Node nearControl,int maxWidth){
		Popup popup = new Popup();
		popup.setAutoFix(true);
		popup.setAutoHide(true);
		popup.setHideOnEscape(true);
		popup.setWidth(maxWidth);
		ViewHolder view=createView(PopupController.VIEW_SHARED_POPUP,message);
		popup.getContent().add(view.node);
		if(nearControl==null){
			popup.show(getInstance().getStage());
		}else{
			Bounds bounds=getBounds(nearControl);
			popup.show(nearControl,bounds.getMinX(),bounds.getMinY());
		}
	}
	/**
	 * Runs directly on the FX thread or queues itself with runLater, so worker code such as the
	 * start failure handler can call it. Exceptions are swallowed.
	 */
	public void showError(String message){

		try{

			// Case-sensitive check: a message containing only "License" takes the plain branch
			// below.
			if(message.contains("license")){

				if (Platform.isFxApplicationThread()) {
					ButtonType upgrade = new ButtonType("Upgrade", ButtonBar.ButtonData.OK_DONE);
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setResult(upgrade);
					Label label=new Label(message);
					label.setWrapText(true);
					alert.getDialogPane().setContent(label);
					alert.getDialogPane().setMinWidth(600.0);
					Point center=getCenter();
					alert.setX(center.x);
					alert.setY(center.y);
					alert.setTitle("Error");
					alert.setHeaderText("Error");
					alert.initOwner(stage);
					Optional<ButtonType> result = alert.showAndWait();
					if(result.isPresent()){
						alert.close();
					}
				} else {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							ButtonType upgrade = new ButtonType("Upgrade", ButtonBar.ButtonData.OK_DONE);
							Alert alert = new Alert(Alert.AlertType.ERROR);
							alert.setResult(upgrade);
							Label label=new Label(message);
							label.setWrapText(true);
							alert.getDialogPane().setContent(label);
							alert.getDialogPane().setMinWidth(600.0);
							Point center=getCenter();
							alert.setX(center.x);
							alert.setY(center.y);
							alert.setTitle("Error");
							alert.setHeaderText("Error");
							alert.initOwner(stage);
							Optional<ButtonType> result = alert.showAndWait();
							if(result.isPresent()){
								alert.close();
							}
						}
					});
				}

			}else{

				if (Platform.isFxApplicationThread()) {
					ButtonType ok = new ButtonType("Ok");
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setResult(ok);
					Label label=new Label(message);
					label.setWrapText(true);
					alert.getDialogPane().setContent(label);
					alert.getDialogPane().setMinWidth(600.0);
					alert.setTitle("Error");
					alert.setHeaderText("Error");
					alert.initOwner(stage);
					alert.showAndWait();
				} else {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							ButtonType ok = new ButtonType("Ok");
							Alert alert = new Alert(Alert.AlertType.ERROR);
							alert.setResult(ok);
							Label label=new Label(message);
							label.setWrapText(true);
							alert.getDialogPane().setContent(label);
							alert.getDialogPane().setMinWidth(600.0);
							alert.setTitle("Error");
							alert.setHeaderText("Error");
							alert.initOwner(stage);
							alert.showAndWait();
						}
					});
				}

			}


		}catch(Exception x){
			;
		}
	}
	/**
	 * Unlike showError, does not switch threads; showAndWait must run on the FX thread, so callers
	 * have to be there already.
	 */
	public void showInfo(String message){
		Alert alert = new Alert(Alert.AlertType.INFORMATION);
		Label label=new Label(message);
		label.setWrapText(true);
		alert.getDialogPane().setContent(label);
		alert.getDialogPane().setMinWidth(600.0);
		alert.initOwner(stage);
		alert.showAndWait();
	}

	public void showWarning(String message){
		Alert alert = new Alert(Alert.AlertType.WARNING);
		Label label=new Label(message);
		label.setWrapText(true);
		alert.getDialogPane().setContent(label);
		alert.getDialogPane().setMinWidth(600.0);
		alert.initOwner(stage);
		alert.showAndWait();
	}

	/**
	 * The finally block clears the wait cursor whether browse succeeds or fails; a failure is
	 * reported with the exception's message.
	 */
	public void openURI(URI uri){
		try{
			startWaitCursor();
			Desktop.getDesktop().browse(uri);
		}catch(Exception x){
			showError("Unable to open because "+x.getMessage());
		}finally{
			stopWaitCursor();
		}
	}

	public void showHelpPageFromRightSideMenu(){
		// Queued on the FX thread; openURI resets the cursor itself, and the outer finally resets
		// it again.
		Platform.runLater(new Runnable(){
			@Override
			public void run() {
				startWaitCursor();
				try{
					URI uri=new URI("https://help.filebridge.example/portable");
					openURI(uri);
				}catch(Exception x){
					;
				}finally{
					stopWaitCursor();
				}
			}
		});
	}

	/**
	 * The popup is shown before it is positioned so the view is laid out and has a width; it is
	 * then centered horizontally on the stage's top edge. E.g. a stage at x=100, 600 wide, with a
	 * 200-wide view gives x=100+300-100=300. If the node is not a Region, a width of 150 is
	 * assumed.
	 */
	public void showPopup(String message){

		Popup popup = new Popup();
		popup.setAutoHide(true);
		ViewHolder view=createView(PopupController.VIEW_SHARED_POPUP,message);
		popup.getContent().add(view.node);

		popup.show(stage);
		double controlwidth=150.0;
		try{
			controlwidth=((Region)view.node).getWidth();
		}catch(Exception x){
			x.printStackTrace();
		}

		popup.setX(stage.getX()+((stage.getWidth()/2)-(controlwidth/2)));
		popup.setY(stage.getY());

	}

	/**
	 * Loads the FXML with the global resource bundle and stores the controller as the node's user
	 * data. IView controllers always get onCreate, even with null data; other ICallback
	 * controllers get SETPARAMS only for non-null data. Any load error is logged, leaving node
	 * and controller null.
	 */
	public static ViewHolder createView(String fxmlPath,Object data){
		Parent node=null;
		Object controller=null;
		try{
			// The path is resolved against this class's resources, so a leading slash means the
			// classpath root.
			FXMLLoader loader=new FXMLLoader(EldanexApplication.class.getResource(fxmlPath),RB.getGlobalResourceBundle());
			node=loader.load();
			controller=loader.getController();
			if(controller!=null){
				node.setUserData(controller);
				if(controller instanceof IView){
					IView.class.cast(controller).onCreate(data);
				}else if(controller instanceof ICallback && data!=null){
					ICallback.class.cast(controller).handleEvent(IUIEvent.EVENT.SETPARAMS, data);
				}
			}
		}catch(Throwable x){
			LogService.log("Failed to load "+fxmlPath+" because "+x,Level.SEVERE);
		}
		// Returns a holder even after a failed load, so callers must expect a null node and
		// controller.
		return new ViewHolder(node,controller);
	}
	/**
	 * Converts the node's local bounds to screen coordinates; localToScreen gives null when the
	 * node is not in a window.
	 */
	public static Bounds getBounds(Node n){
		Bounds bounds=n.getBoundsInLocal();
		return n.localToScreen(bounds);
	}

	/**
	 * Blocks until the dialog closes and returns the holder with its dialog set, so the caller can
	 * read the controller afterwards. The pane is 60 px smaller than the stage in each direction
	 * and placed 15 px right of and 10 px below the stage origin, e.g. a 600x800 stage at (100,50)
	 * gives a 540x740 pane at (115,60).
	 */
	public ViewHolder showViewInDialog(String viewName, Object data, String title, String desc, boolean showOkButton,ICallback callback) {

		ViewHolder view=EldanexApplication.createView(viewName, data);
		Dialog dialog=new Dialog();
		view.dialog=dialog;
		dialog.initOwner(stage);
		dialog.getDialogPane().setContent(view.node);

		try{

			Window wnd=dialog.getDialogPane().getScene().getWindow();
			// The window's close button hides the dialog and sends VIEW_CLOSED to the callback,
			// since without the OK button there is no button that closes it.
			wnd.setOnCloseRequest(e -> {
				wnd.hide();
				if(callback!=null) {
					callback.handleEvent(IUIEvent.EVENT.VIEW_CLOSED, " ");
				}
			});

		}catch(Exception x){
			;
		}
		dialog.setTitle(title);
		dialog.setHeaderText(desc);

		dialog.setResizable(true);

		if(showOkButton){
			dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
		}

		double height=stage.getHeight();
		double width=stage.getWidth();
		height=height-60;
		width=width-60;

		dialog.getDialogPane().setPrefHeight(height);
		dialog.getDialogPane().setPrefWidth(width);

		double x=stage.getX();
		double y=stage.getY();

		x=x+15;
		y=y+10;

		dialog.setX(x);
		dialog.setY(y);

		dialog.showAndWait();
		return view;
	}

	/**
	 * Non-positive stored sizes fall back to 600x800. If either coordinate is zero, negative or
	 * unparseable, both become 0, e.g. a saved (-20,300) gives (0,0). The size reads have no
	 * catch, so a non-numeric stored size throws.
	 */
	protected void applyPrefDimensions(){
		double width=Double.parseDouble(PreferencesService.getPref("framesizewidth",Double.toString(600.0)));
		double height=Double.parseDouble(PreferencesService.getPref("framesizeheight",Double.toString(800.0)));
		if(height<=0){height=800.0;}
		if(width<=0){width=600.0;}
		stage.setHeight(height);
		stage.setWidth(width);

		int x=0;
		int y=0;
		try{
			// savePrefDimensions writes whole numbers, which parseInt reads back.
			x=Integer.parseInt(PreferencesService.getPref("framelocationx","0"));
			y=Integer.parseInt(PreferencesService.getPref("framelocationy","0"));
		}catch(Exception err){
			;
		}
		if(x<=0 || y<=0){
			x=0;
			y=0;
		}
		stage.setX(x);
		stage.setY(y);
	}
	/**
	 * Size and position are truncated to int before saving and persisted at once;
	 * applyPrefDimensions reads the same four keys.
	 */
	public void savePrefDimensions(){
		PreferencesService.setPref("framesizewidth",Integer.toString((int)stage.getWidth()));
		PreferencesService.setPref("framesizeheight",Integer.toString((int)stage.getHeight()));
		PreferencesService.setPref("framelocationx",Integer.toString((int)stage.getX()));
		PreferencesService.setPref("framelocationy",Integer.toString((int)stage.getY()));
		PreferencesService.save();
	}

	public void setTitle(String title){
		stage.setTitle(title);
	}

	/**
	 * Programs set their own title once logged in.
	 */
	public void setTitle(){
	}

	/**
	 * The JavaFX system clipboard may only be used on the FX application thread.
	 */
	public void copyToClipboard(String text){
		javafx.scene.input.ClipboardContent content=new javafx.scene.input.ClipboardContent();
		content.putString(text);
		javafx.scene.input.Clipboard.getSystemClipboard().setContent(content);
	}

	public void maximizeScreen(){
		// Queued on the FX thread; the stage is first set to the primary screen's visual bounds
		// and then marked maximized.
		Platform.runLater(()->{
			Screen screen=Screen.getPrimary();
			Rectangle2D bounds=screen.getVisualBounds();
			stage.setX(bounds.getMinX());
			stage.setY(bounds.getMinY());
			stage.setWidth(bounds.getWidth());
			stage.setHeight(bounds.getHeight());
			stage.setMaximized(true);
		});


	}
}
