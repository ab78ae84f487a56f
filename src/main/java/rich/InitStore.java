package rich;

/**
 * 保存初始化接口返回的应用信息
 */
public class InitStore {

    /**
     * Volatile, so a bean saved on one thread is seen by get on another without locking.
     */
    private volatile InitBean initBean;

    public void save(InitBean bean) {
        initBean = bean;
    }

    /** The last saved init answer, null before a successful init. */
    public InitBean get() {
        return initBean;
    }
}
