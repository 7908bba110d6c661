/*
 * Gives ViewModelLazy a factory that builds EditPortfolioViewModel through Koin from the given
 * scope, qualifier and parameters. The activity passes null for the qualifier and the parameters,
 * so only the scope shapes the result.
 */
package mobi.zalmerix.smax.ui.editportfolio

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.viewmodel.factory.KoinViewModelFactory

internal class ViewModelFactoryProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
    private val scope: Scope
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return KoinViewModelFactory(EditPortfolioViewModel::class, scope, qualifier, parameters)
    }
}
