/*
 * Lets a list of FragmentModule objects handle back, up and state saving before the subclass does.
 * The list is created in onCreate, which also sets the ready flag; until then dispatch skips
 * modules and calls the subclass directly. The first module returning true stops the dispatch.
 */
package com.zenrirex.app.modular;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ModularFragment extends Fragment {
    /**
     * Copy-on-write so the dispatch loops tolerate the list changing while they iterate.
     */
    private CopyOnWriteArrayList<FragmentModule> modules;
    private boolean ready;

    protected abstract boolean onBackPressed();
    protected abstract boolean onNavigateUp();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        modules = new CopyOnWriteArrayList<>();
        ready = true;
    }

    public boolean interceptsBack()
    {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Every module writes into the same bundle, so their keys must not collide.
        if(isReady()) for(FragmentModule module : modules)
        {
            module.saveState(outState);
        }
    }

    public final boolean dispatchBackPressed()
    {
        if(isReady())
        {
            for(FragmentModule module : modules)
            {
                if(module.handleBackPressed())
                    return true;
            }
        }
        return onBackPressed();
    }

    public final boolean dispatchNavigateUp()
    {
        if(isReady())
        {
            for(FragmentModule module : modules)
            {
                if(module.handleNavigateUp())
                    return true;
            }
        }
        return onNavigateUp();
    }

    public boolean isReady()
    {
        return ready;
    }

}
