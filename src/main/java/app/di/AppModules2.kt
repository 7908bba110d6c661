package app.di

import app.ui.blacklist.ProfileListViewModel
import app.chatlist.ChatListViewModel
import editprofile.EditProfileViewModel
import app.home.HomeViewModel
import app.home.LocationViewModel
import app.home.NearViewModel
import app.home.ZappingViewModel
import app.melvolor.MelvoLorViewModel
import matchalert.MatchAlertPresenter
import mobi.zalmerix.smax.ui.chat.ChatViewModel
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioViewModel
import mobi.zalmerix.smax.ui.feedback.FeedbackViewModel
import mobi.zalmerix.smax.ui.profile.ProfileViewModel
import app.profile.CertificationViewModel
import register.RegisterViewModel
import report.ReportViewModel
import app.settings.SettingsViewModel
import app.ixtalia.AffinitiesViewModel
import app.videocall.VideoCallViewModel
import app.visitors.VisitsPresenter
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// View model factories, each built from the App (two also take a second dependency).
val viewModelModule: Module = module {
    viewModel { FeedbackViewModel(get()) }
    viewModel { AffinitiesViewModel(get()) }
    viewModel { MelvoLorViewModel(get()) }
    viewModel { ProfileListViewModel(get()) }
    viewModel { CertificationViewModel(get()) }
    // One of the two factories here that takes a second dependency, so each constructor argument
    // needs its own get().
    viewModel { MatchAlertPresenter(get(),get()) }
    viewModel { ChatListViewModel(get()) }
    viewModel { EditPortfolioViewModel(get()) }
    viewModel { ChatViewModel(get(),get()) }
    viewModel { VisitsPresenter(get()) }
    viewModel { EditProfileViewModel(get()) }
    viewModel { SettingsViewModel(get()) }
    viewModel { VideoCallViewModel(get()) }
    viewModel { ZappingViewModel(get()) }
    viewModel { LocationViewModel(get()) }
    viewModel { RegisterViewModel(get()) }
    viewModel { ReportViewModel(get()) }
    // Written with its package because the simple name HomeViewModel already refers to the
    // imported app.home.HomeViewModel; the two are separate types, so this line and the next register
    // different view models.
    viewModel { viewmodel.HomeViewModel(get()) }
    viewModel { HomeViewModel(get()) }
    viewModel { NearViewModel(get()) }
    viewModel { ProfileViewModel(get()) }
}
