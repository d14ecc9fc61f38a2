/*
 * Lifecycle hooks that ManagerFactory calls on each cached manager in init and onDestory.
 */
package com.syritia.erxi.manager;

public interface IManager {
    void doCreate();
    void doDestroy();
}
