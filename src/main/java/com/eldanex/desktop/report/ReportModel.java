/*
 * Wraps one report row map as string properties that the table columns read through their getters.
 * The constructor copies the subject, owner, file name and created entries into subject, device,
 * file and date. Each setter turns null into an empty string, so those cells show blank.
 */
package com.eldanex.desktop.report;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;

import java.util.Map;

import javafx.beans.property.SimpleStringProperty;

public class ReportModel {

    private SimpleStringProperty subject = new SimpleStringProperty();
    private SimpleStringProperty device = new SimpleStringProperty();
    private SimpleStringProperty file = new SimpleStringProperty();
    private SimpleStringProperty date = new SimpleStringProperty();
    private SimpleStringProperty ip = new SimpleStringProperty();
    private SimpleStringProperty speed = new SimpleStringProperty();
    /**
     * Kept as passed rather than copied, so getItem returns the original map, which the controller
     * reads for the file ID. Later changes to the map do not reach the properties, which are
     * filled once.
     */
    Map<String, String> item;

    public ReportModel(Map<String, String> item) {
        this.item = item;
        setSubject(item.get(ISpace.SUBJECT));
        setDevice(item.get(ISpace.OWNER));
        setFile(item.get(IFile.FILENAME));
        setDate(item.get(IFile.CREATED));
    }

    public String getSubject() {
        return subject.get();
    }

    public void setSubject(String subject) {
        if (subject == null) {
            subject = "";
        }
        this.subject.set(subject);
    }

    public String getDevice() {
        return device.get();
    }

    public void setDevice(String name) {
        if (name == null) {
            name = "";
        }
        this.device.set(name);
    }

    public String getFile() {
        return file.get();
    }

    public void setFile(String file) {
        if (file == null) {
            file = "";
        }
        this.file.set(file);
    }

    public String getDate() {
        return date.get();
    }

    public void setDate(String date) {
        if (date == null) {
            date = "";
        }
        this.date.set(date);
    }

    /**
     * ip and speed are not filled by the constructor, so until their setters run, these getters
     * return the property's initial null.
     */
    public String getIP() {
        return ip.get();
    }

    public void setIP(String ip) {
        if (ip == null) {
            ip = "";
        }
        this.ip.set(ip);
    }

    public void setSpeed(String speed) {
        if (speed == null) {
            speed = "";
        }
        this.speed.set(speed);
    }

    public String getSpeed() {
        return speed.get();
    }

    public Map<String, String> getItem() {
        return item;
    }
}
