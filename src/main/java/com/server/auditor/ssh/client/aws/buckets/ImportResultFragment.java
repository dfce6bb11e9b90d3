/*
 * AWS version of the imported-hosts screen, which only supplies the title strings for one imported
 * host and for several.
 */
package com.server.auditor.ssh.client.aws.buckets;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.ui.ImportedHostsFragment;

public class ImportResultFragment extends ImportedHostsFragment {

    @Override
    protected int getOneHostTitleRes() {
        return R.string.aws_imported_one_host;
    }

    @Override
    protected int getManyHostsTitleRes() {
        return R.string.aws_imported_many_hosts;
    }
}
