// Stand-in for the host platform's form view: holds the show parameter, model, controls and plug-ins, and records what the form shows.
package kd.bos.mvc.form;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;
    private final FormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Object> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private FormView parentView;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        this.model = new FormDataModel(this, formShowParameter.getFormId());
    }

    /** Binds a plug-in to this view. */
    public <T extends AbstractFormPlugin> T addPlugin(T plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        return plugin;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public <T extends Control> T addControl(T control) {
        controls.put(control.getKey(), control);
        return control;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public FormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        // Only controls added through addControl are found; any other key gives null in this stub,
        // even one the form defines, where the host view builds the control from the form's
        // metadata.
        return (T) controls.get(key);
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public void showTipNotification(String message) {
        // The message is only recorded for getNotifications in this stub; the host view shows it
        // on the page.
        notifications.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    /** What the form showed, each as "tip: ", "error: " or "success: " and the text. */
    public List<String> getNotifications() {
        return notifications;
    }

    /**
     * Opens the form: a child view whose custom params arrive as the host hands them on (a date
     * as yyyy-MM-dd HH:mm:ss text).
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        Map<String, Object> params = new HashMap<>();
        parameter.getCustomParams().forEach((k, v) -> params.put(k, v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : v));
        parameter.setCustomParams(params);
        // The child gets no plug-ins and no page in this stub, so none of the shown form's own
        // code runs.
        FormView child = parameter instanceof ListShowParameter ? new ListView((ListShowParameter) parameter) : new FormView(parameter);
        child.parentView = this;
        shownForms.add(child);
    }

    /** The views of the forms shown, in order. */
    public List<FormView> getShownForms() {
        return shownForms;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** Whether the control was last made visible; null when never set. */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    /** Whether the control was last enabled; null when never set. */
    public Boolean isEnable(String key) {
        return enabled.get(key);
    }

    /**
     * An empty body in this stub; the host view pushes the control's current model value to the
     * page.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public FormView getParentView() {
        return parentView;
    }

    public void setParentView(FormView parentView) {
        this.parentView = parentView;
    }

    /** Closes the form; the plug-in named in its close callback hears of it with the returned data. */
    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = formShowParameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(callBack.getPlugin(), callBack.getActionId(), returnData));
        }
    }

    public boolean isClosed() {
        return closed;
    }
}
