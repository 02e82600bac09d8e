package dorneza.com.visorcatastro;

public final class R {

    public static final class attr {
        public static int customLayout = 0x7f030146;
        public static int customPauseIcon = 0x7f030148;
        public static int customPlayIcon = 0x7f03014a;
        public static int minified = 0x7f03035e;
        public static int primaryColor = 0x7f0303ae;
        public static int selectControls = 0x7f030420;
        public static int showTitle = 0x7f030436;

        private attr() {
        }
    }

    public static final class color {
        public static int azulClarito = 0x7f05001d;
        public static int colorAccent = 0x7f050035;
        public static int colorPrimary = 0x7f050036;
        public static int colorPrimaryDark = 0x7f050037;
        public static int ic_launcher_background = 0x7f050074;
        public static int transparent = 0x7f0500e8;
        public static int verdeclarito = 0x7f0500e9;
        public static int verdeclaritotransparent = 0x7f0500ea;
        public static int white = 0x7f0500eb;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f060052;
        public static int activity_vertical_margin = 0x7f060053;
        public static int app_bar_height = 0x7f060058;
        public static int fab_margin = 0x7f060097;
        public static int item_width = 0x7f0600a8;
        public static int text_margin = 0x7f06015a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bgdatediario = 0x7f070062;
        public static int binocular = 0x7f070063;
        public static int circular_target = 0x7f07006c;
        public static int consejo_aceptar = 0x7f070080;
        public static int consejo_borrar = 0x7f070081;
        public static int consejo_selector_vertice = 0x7f070082;
        public static int editionmarker = 0x7f07008a;
        public static int editionsecondarymarker = 0x7f07008b;
        public static int editionselectedmarker = 0x7f07008c;
        public static int fab_editar_geometria = 0x7f07008e;
        public static int fab_favoritos = 0x7f07008f;
        public static int fondo_buscador_progresivo = 0x7f070090;
        public static int ic_add_vector64 = 0x7f070093;
        public static int ic_add_vector_tint = 0x7f070094;
        public static int ic_arrow_back = 0x7f070095;
        public static int ic_backup_black_24 = 0x7f070096;
        public static int ic_baseline_home_24 = 0x7f070097;
        public static int ic_baseline_image_24 = 0x7f070098;
        public static int ic_baseline_mic_24 = 0x7f070099;
        public static int ic_baseline_note_24 = 0x7f07009a;
        public static int ic_brightness_1_black_24dp = 0x7f07009b;
        public static int ic_buscador_progresivo = 0x7f07009c;
        public static int ic_cancel_white_24dp = 0x7f0700a4;
        public static int ic_check_24dp = 0x7f0700a5;
        public static int ic_close_black_24dp = 0x7f0700a7;
        public static int ic_cog_24dp = 0x7f0700a8;
        public static int ic_copy = 0x7f0700a9;
        public static int ic_delete_black_24dp = 0x7f0700aa;
        public static int ic_delete_button_27dp = 0x7f0700ab;
        public static int ic_devices_black_24dp = 0x7f0700ac;
        public static int ic_edit_black_24dp = 0x7f0700ad;
        public static int ic_editar_geometria = 0x7f0700ae;
        public static int ic_fast_forward_black_24dp = 0x7f0700af;
        public static int ic_fast_rewind_black_24dp = 0x7f0700b0;
        public static int ic_favoritos_24dp = 0x7f0700b1;
        public static int ic_info_black_24dp = 0x7f0700b2;
        public static int ic_map_black_24dp = 0x7f0700b5;
        public static int ic_map_button = 0x7f0700b6;
        public static int ic_menu_black = 0x7f0700b9;
        public static int ic_pause_white_24dp = 0x7f0700be;
        public static int ic_play_arrow_white_24dp = 0x7f0700bf;
        public static int ic_record = 0x7f0700c0;
        public static int ic_record_play = 0x7f0700c1;
        public static int ic_restore_black_24 = 0x7f0700c2;
        public static int ic_satellite = 0x7f0700c3;
        public static int ic_satellite_button = 0x7f0700c4;
        public static int ic_save_black_24dp = 0x7f0700c5;
        public static int ic_search_options = 0x7f0700c6;
        public static int ic_settings_black_24dp = 0x7f0700c7;
        public static int ic_speaker_button = 0x7f0700c9;
        public static int ic_speaker_notes_black_24dp = 0x7f0700ca;
        public static int ic_stop = 0x7f0700cb;
        public static int ic_straighten_black_24dp = 0x7f0700cc;
        public static int ic_undo_black_24dp = 0x7f0700cd;
        public static int ic_visibility_black_24dp = 0x7f0700ce;
        public static int ic_visibility_button = 0x7f0700cf;
        public static int logovisorsigpac = 0x7f0700d0;
        public static int plus_sign_in_a_black_circle = 0x7f0700f0;
        public static int premium = 0x7f0700f1;
        public static int section_header = 0x7f0700f2;
        public static int semicirculo = 0x7f0700f3;
        public static int slide_1 = 0x7f0700f4;
        public static int slide_2 = 0x7f0700f5;
        public static int slide_3 = 0x7f0700f6;
        public static int slide_4 = 0x7f0700f7;
        public static int slide_5 = 0x7f0700f8;
        public static int slide_6 = 0x7f0700f9;
        public static int splash_bg = 0x7f0700fa;
        public static int thumb = 0x7f0700fc;

        private drawable() {
        }
    }

    public static final class id {
        public static int activity_favoritos = 0x7f080047;
        public static int activity_parcela_info = 0x7f080048;
        public static int adMapaView = 0x7f080049;
        public static int audioRecordView = 0x7f08006b;
        public static int btnAceptar = 0x7f080084;
        public static int btnAceptarMov = 0x7f080085;
        public static int btnAddVector = 0x7f080086;
        public static int btnBackup = 0x7f080087;
        public static int btnBorrar = 0x7f080088;
        public static int btnCancel = 0x7f080089;
        public static int btnCancelar = 0x7f08008a;
        public static int btnDebugActivarPremium = 0x7f08008b;
        public static int btnDeshacer = 0x7f08008c;
        public static int btnDesktopConnect = 0x7f08008d;
        public static int btnDetailIncidencia = 0x7f08008e;
        public static int btnGuardarGeometria = 0x7f08008f;
        public static int btnMisInmuebles = 0x7f080090;
        public static int btnRestore = 0x7f080091;
        public static int btnSave = 0x7f080092;
        public static int btnSaveOptionsDefault = 0x7f080093;
        public static int btnVerDatos = 0x7f080094;
        public static int btnVerMapa = 0x7f080095;
        public static int cbDatosValorCatastral = 0x7f08009e;
        public static int cbRefCatastral = 0x7f08009f;
        public static int chronometer = 0x7f0800ab;
        public static int clHeader = 0x7f0800ac;
        public static int close = 0x7f0800b1;
        public static int constraintLayout = 0x7f0800b7;
        public static int content_frame = 0x7f0800bd;
        public static int divider = 0x7f0800df;
        public static int dni = 0x7f0800e0;
        public static int drawer_layout = 0x7f0800ea;
        public static int editInfo = 0x7f0800f0;
        public static int etNota = 0x7f0800f9;
        public static int etNumero = 0x7f0800fa;
        public static int etReferenciaCastral = 0x7f0800fb;
        public static int etalias = 0x7f0800fc;
        public static int fabAudio = 0x7f080100;
        public static int fabCancelDelete = 0x7f080101;
        public static int fabDeleteMarker = 0x7f080102;
        public static int fabDeleteNote = 0x7f080103;
        public static int fabEditPoints = 0x7f080104;
        public static int fabFavoritos = 0x7f080105;
        public static int fabImagen = 0x7f080106;
        public static int fabMedir = 0x7f080107;
        public static int fabMenu = 0x7f080108;
        public static int fabSaveCustomPoly = 0x7f080109;
        public static int fabTexto = 0x7f08010a;
        public static int forward = 0x7f080117;
        public static int guideline = 0x7f080123;
        public static int guideline2 = 0x7f080124;
        public static int ibDelete = 0x7f080130;
        public static int ibDeleteItem = 0x7f080131;
        public static int ibDetails = 0x7f080132;
        public static int ibDiario = 0x7f080133;
        public static int ibEditItem = 0x7f080134;
        public static int ibMap = 0x7f080135;
        public static int ibSatellite = 0x7f080136;
        public static int idBuscadorProgresivo = 0x7f08013b;
        public static int idesp = 0x7f08013c;
        public static int imageButton = 0x7f080141;
        public static int imageView = 0x7f080142;
        public static int indeterminate = 0x7f080149;
        public static int ivBuscador = 0x7f080155;
        public static int ivCircularMarker = 0x7f080156;
        public static int ivNdvi = 0x7f080157;
        public static int ivNotaAudio = 0x7f080158;
        public static int ivNotaImagen = 0x7f080159;
        public static int ivNotification = 0x7f08015a;
        public static int ivParcela = 0x7f08015b;
        public static int ivViewDetails = 0x7f08015c;
        public static int left_drawer = 0x7f080165;
        public static int libretaFrame = 0x7f080167;
        public static int linea = 0x7f08016b;
        public static int linearLayout = 0x7f08016d;
        public static int llBuscadorProgresivo = 0x7f080170;
        public static int llButtonSet = 0x7f080171;
        public static int llFabsNotes = 0x7f080172;
        public static int llInfo = 0x7f080173;
        public static int llLoadingData = 0x7f080174;
        public static int llRefCatastral = 0x7f080175;
        public static int llValCatastral = 0x7f080176;
        public static int lookPoint = 0x7f080178;
        public static int lvFavoritos = 0x7f08017a;
        public static int main = 0x7f08017b;
        public static int map = 0x7f08017c;
        public static int map2 = 0x7f08017d;
        public static int mapFav = 0x7f08017e;
        public static int menu_advanced_search = 0x7f080186;
        public static int menu_delete_parcela = 0x7f080187;
        public static int menu_mapa_parcela = 0x7f080188;
        public static int menu_save_parcela = 0x7f080189;
        public static int menu_search = 0x7f08018a;
        public static int mvNdvi = 0x7f0801b7;
        public static int notaAudio = 0x7f0801c1;
        public static int notaImagen = 0x7f0801c2;
        public static int notaTexto = 0x7f0801c3;
        public static int panelBuscador = 0x7f0801d3;
        public static int pbActivityIndicator = 0x7f0801dc;
        public static int pbInfo = 0x7f0801dd;
        public static int pbUpdatingList = 0x7f0801de;
        public static int play = 0x7f0801e4;
        public static int progress = 0x7f0801e7;
        public static int progressBar2 = 0x7f0801e9;
        public static int rbFega = 0x7f0801ef;
        public static int rbHib = 0x7f0801f0;
        public static int rbMap = 0x7f0801f1;
        public static int rbParcelas = 0x7f0801f2;
        public static int rbRecintos = 0x7f0801f3;
        public static int rbSat = 0x7f0801f4;
        public static int rewind = 0x7f0801f9;
        public static int rgLayerType = 0x7f0801fb;
        public static int rgMapTypes = 0x7f0801fc;
        public static int rvFavInmuebles = 0x7f080205;
        public static int rvInmuebles = 0x7f080206;
        public static int rvListaRecintos = 0x7f080207;
        public static int rvNotas = 0x7f080208;
        public static int rvSemanas = 0x7f080209;
        public static int sbSimplifyFactor = 0x7f08020e;
        public static int selBuscadorMunicipio = 0x7f080222;
        public static int selBuscadorParcela = 0x7f080223;
        public static int selBuscadorPoligono = 0x7f080224;
        public static int selBuscadorProvincia = 0x7f080225;
        public static int selCalle = 0x7f080226;
        public static int selLocalidad = 0x7f080227;
        public static int selProvincia = 0x7f080228;
        public static int tbConectar = 0x7f080261;
        public static int text1 = 0x7f080266;
        public static int textInputLayout = 0x7f080269;
        public static int textTitle = 0x7f08026d;
        public static int textTitle2 = 0x7f08026e;
        public static int textTitle3 = 0x7f08026f;
        public static int textTitle4 = 0x7f080270;
        public static int textView = 0x7f080271;
        public static int textView10 = 0x7f080272;
        public static int textView11 = 0x7f080273;
        public static int textView12 = 0x7f080274;
        public static int textView13 = 0x7f080275;
        public static int textView14 = 0x7f080276;
        public static int textView15 = 0x7f080277;
        public static int textView2 = 0x7f080278;
        public static int textView3 = 0x7f080279;
        public static int textView4 = 0x7f08027a;
        public static int textView42 = 0x7f08027b;
        public static int textView5 = 0x7f08027c;
        public static int textView6 = 0x7f08027d;
        public static int textView7 = 0x7f08027e;
        public static int textView8 = 0x7f08027f;
        public static int textView9 = 0x7f080280;
        public static int time = 0x7f080288;
        public static int tipo_avanzado = 0x7f080289;
        public static int tipo_hibrido = 0x7f08028a;
        public static int tipo_mapa = 0x7f08028b;
        public static int tipo_ortofotos = 0x7f08028c;
        public static int tipo_parcelas = 0x7f08028d;
        public static int tipo_recintos = 0x7f08028e;
        public static int tipo_satelite = 0x7f08028f;
        public static int tipo_simple = 0x7f080290;
        public static int title = 0x7f080291;
        public static int title1 = 0x7f080292;
        public static int title2 = 0x7f080293;
        public static int title3 = 0x7f080294;
        public static int title4 = 0x7f080295;
        public static int toolBarEdit = 0x7f080299;
        public static int total_time = 0x7f08029c;
        public static int tvActividad = 0x7f0802a9;
        public static int tvAnno = 0x7f0802aa;
        public static int tvCantidad = 0x7f0802ab;
        public static int tvClase = 0x7f0802ac;
        public static int tvDireccion = 0x7f0802ad;
        public static int tvDistanc1 = 0x7f0802ae;
        public static int tvDistanc2 = 0x7f0802af;
        public static int tvDistance = 0x7f0802b0;
        public static int tvElemento = 0x7f0802b1;
        public static int tvEscalera = 0x7f0802b2;
        public static int tvEscaleraPlantaPuerta = 0x7f0802b3;
        public static int tvFavLine2 = 0x7f0802b4;
        public static int tvFavLine3 = 0x7f0802b5;
        public static int tvFavPTitle = 0x7f0802b6;
        public static int tvFecha = 0x7f0802b7;
        public static int tvFechaReforma = 0x7f0802b8;
        public static int tvInfoPar = 0x7f0802b9;
        public static int tvInfoText = 0x7f0802ba;
        public static int tvIp = 0x7f0802bb;
        public static int tvLoading = 0x7f0802bc;
        public static int tvMarkerDistance = 0x7f0802bd;
        public static int tvMensaje = 0x7f0802be;
        public static int tvMonthLabel = 0x7f0802bf;
        public static int tvMunicipioLabel = 0x7f0802c0;
        public static int tvNdvi = 0x7f0802c1;
        public static int tvPag = 0x7f0802c2;
        public static int tvParcelaLabel = 0x7f0802c3;
        public static int tvPlanta = 0x7f0802c4;
        public static int tvPoligonoLabel = 0x7f0802c5;
        public static int tvPremium = 0x7f0802c6;
        public static int tvProblemaSugerencia = 0x7f0802c7;
        public static int tvProvinciaLabel = 0x7f0802c8;
        public static int tvPuerta = 0x7f0802c9;
        public static int tvRecinto = 0x7f0802ca;
        public static int tvRefCat = 0x7f0802cb;
        public static int tvRefCatastral = 0x7f0802cc;
        public static int tvSimplifyFactorLegend = 0x7f0802cd;
        public static int tvSuperficie = 0x7f0802ce;
        public static int tvTipoReforma = 0x7f0802cf;
        public static int tvTitleInfo = 0x7f0802d0;
        public static int tvTitulo = 0x7f0802d1;
        public static int tvUso = 0x7f0802d2;
        public static int tvValCatastral = 0x7f0802d3;
        public static int tvValorCatastral = 0x7f0802d4;
        public static int tvday1 = 0x7f0802d5;
        public static int tvday2 = 0x7f0802d6;
        public static int tvday3 = 0x7f0802d7;
        public static int tvday4 = 0x7f0802d8;
        public static int tvday5 = 0x7f0802d9;
        public static int tvday6 = 0x7f0802da;
        public static int tvday7 = 0x7f0802db;
        public static int tvweek1 = 0x7f0802dc;
        public static int tvweek2 = 0x7f0802dd;
        public static int tvweek3 = 0x7f0802de;
        public static int tvweek4 = 0x7f0802df;
        public static int tvweek5 = 0x7f0802e0;
        public static int tvweek6 = 0x7f0802e1;
        public static int tvweek7 = 0x7f0802e2;
        public static int wvValorCatastral = 0x7f0802fe;
        public static int menu_ajustes = 0x7f0802ff;
        public static int menu_intro = 0x7f080300;

        private id() {
        }
    }

    public static final class layout {
        public static int action_marker_layout = 0x7f0b001c;
        public static int activity_ajustes = 0x7f0b001d;
        public static int activity_audio_recorder = 0x7f0b001e;
        public static int activity_buscador_parcela = 0x7f0b001f;
        public static int activity_configuracion = 0x7f0b0020;
        public static int activity_desktop = 0x7f0b0021;
        public static int activity_edit_parcela = 0x7f0b0022;
        public static int activity_favoritos = 0x7f0b0023;
        public static int activity_inmuebles = 0x7f0b0024;
        public static int activity_libreta = 0x7f0b0025;
        public static int activity_map_editor = 0x7f0b0026;
        public static int activity_maps = 0x7f0b0027;
        public static int activity_teledeteccion = 0x7f0b0028;
        public static int audio_notification = 0x7f0b0030;
        public static int audio_notification_minified = 0x7f0b0031;
        public static int audioview = 0x7f0b0032;
        public static int audioview_min = 0x7f0b0033;
        public static int diarioitem = 0x7f0b0046;
        public static int distance_marker_layout = 0x7f0b0047;
        public static int distance_marker_layout_2 = 0x7f0b0048;
        public static int fragment_libreta_detail = 0x7f0b0049;
        public static int fragment_libreta_list = 0x7f0b004a;
        public static int header_month_layout = 0x7f0b004b;
        public static int inmueble_checable_layout = 0x7f0b004e;
        public static int inmueble_detail_layout = 0x7f0b004f;
        public static int inmueble_info_layout = 0x7f0b0050;
        public static int item_sugerencia = 0x7f0b0053;
        public static int layout_buscador_progresivo = 0x7f0b0054;
        public static int layout_favorito_item = 0x7f0b0055;
        public static int nota_audio_layout = 0x7f0b0076;
        public static int nota_image_layout = 0x7f0b0077;
        public static int nota_item_layout = 0x7f0b0078;
        public static int nota_texto_dialog = 0x7f0b0079;
        public static int notificacion_dialog_layout = 0x7f0b007a;
        public static int parcelas_dialog = 0x7f0b008a;
        public static int promptparcelaname = 0x7f0b008b;
        public static int recinto_item = 0x7f0b008c;
        public static int valor_catastral_dialog = 0x7f0b009e;
        public static int week_item_layout = 0x7f0b00a0;

        private layout() {
        }
    }

    public static final class menu {
        public static int diariomenu = 0x7f0c0000;
        public static int mainmenu = 0x7f0c0001;
        public static int parcelamenu = 0x7f0c0002;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int catastromehes = 0x7f0f0014;
        public static int catastromehes_old = 0x7f0f0015;
        public static int cultivos = 0x7f0f0016;
        public static int provincias = 0x7f0f0018;
        public static int sedecatastro = 0x7f0f0019;
        public static int sedecatastroca = 0x7f0f001a;
        public static int sedecatastrorootca = 0x7f0f001b;

        private raw() {
        }
    }

    public static final class string {
        public static int aceptar = 0x7f10001b;
        public static int activePremium = 0x7f10001c;
        public static int addPoint = 0x7f10001d;
        public static int admisibilidad = 0x7f10001e;
        public static int agregado = 0x7f10001f;
        public static int aliasparcela = 0x7f100020;
        public static int anno = 0x7f100022;
        public static int app_name = 0x7f100023;
        public static int audio_channel = 0x7f100025;
        public static int audio_note = 0x7f100026;
        public static int avisoValorCatastral = 0x7f100027;
        public static int backup = 0x7f100028;
        public static int backupoptions = 0x7f100029;
        public static int calle = 0x7f100032;
        public static int cancelar = 0x7f100033;
        public static int capaprincipal = 0x7f100034;
        public static int cargandoparcela = 0x7f100035;
        public static int cargandoparcelas = 0x7f100036;
        public static int clase = 0x7f10003b;
        public static int clickToGet = 0x7f10003d;
        public static int coefregadio = 0x7f10003e;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f10003f;
        public static int confirmSaveDNIIdesp = 0x7f100052;
        public static int confirmarBorrarInmueble = 0x7f100053;
        public static int construccion = 0x7f100054;
        public static int datosdelcatastro = 0x7f100056;
        public static int datosdelfega = 0x7f100057;
        public static int default_web_client_id = 0x7f100058;
        public static int desktop = 0x7f100059;
        public static int desktopconnect = 0x7f10005a;
        public static int desktoptip = 0x7f10005b;
        public static int direccion = 0x7f10005c;
        public static int disableservice = 0x7f10005d;
        public static int dni = 0x7f10005e;
        public static int editor = 0x7f10005f;
        public static int enableservice = 0x7f100060;
        public static int errorParcelaMessage = 0x7f100061;
        public static int errorParcelaTitle = 0x7f100062;
        public static int escalera = 0x7f100064;
        public static int fechaReforma = 0x7f10006c;
        public static int fega = 0x7f10006d;
        public static int firebase_database_url = 0x7f10006e;
        public static int gcm_defaultSenderId = 0x7f10006f;
        public static int google_api_key = 0x7f100070;
        public static int google_app_id = 0x7f100071;
        public static int google_crash_reporting_api_key = 0x7f100072;
        public static int google_maps_key = 0x7f100073;
        public static int google_storage_bucket = 0x7f100074;
        public static int ha = 0x7f100075;
        public static int hello_blank_fragment = 0x7f100076;
        public static int hib = 0x7f100077;
        public static int idesp = 0x7f10007a;
        public static int image_note = 0x7f10007b;
        public static int important = 0x7f10007c;
        public static int incidencias = 0x7f10007d;
        public static int informarProblemaSugerencia = 0x7f10007e;
        public static int inmuebles_progress = 0x7f10007f;
        public static int map = 0x7f100081;
        public static int maptype = 0x7f100082;
        public static int medidor = 0x7f100083;
        public static int misInmuebles = 0x7f100089;
        public static int modoPremium = 0x7f10008a;
        public static int msg_subscribe_failed = 0x7f10008b;
        public static int msg_subscribed = 0x7f10008c;
        public static int municipio = 0x7f1000af;
        public static int nden = 0x7f1000b3;
        public static int no_artist = 0x7f1000b4;
        public static int no_title = 0x7f1000b5;
        public static int noticias_visor_channel_id = 0x7f1000b7;
        public static int novalue = 0x7f1000bb;
        public static int numero = 0x7f1000bc;
        public static int obtenerValorCatastralTitle = 0x7f1000bd;
        public static int optionsdefault = 0x7f1000c5;
        public static int parcela = 0x7f1000c6;
        public static int parcelas = 0x7f1000c7;
        public static int parcelavariosInmuebles = 0x7f1000c8;
        public static int pendiente = 0x7f1000ce;
        public static int planta = 0x7f1000cf;
        public static int poligono = 0x7f1000d0;
        public static int porcentaje = 0x7f1000d1;
        public static int project_id = 0x7f1000d2;
        public static int provincia = 0x7f1000d3;
        public static int puerta = 0x7f1000d4;
        public static int recinto = 0x7f1000d5;
        public static int recintos = 0x7f1000d6;
        public static int refCatastralEscPlantaPta = 0x7f1000d7;
        public static int refcatastral = 0x7f1000d8;
        public static int region = 0x7f1000d9;
        public static int restore = 0x7f1000da;
        public static int sat = 0x7f1000e2;
        public static int saveoptionsdefault = 0x7f1000e3;
        public static int search_hint = 0x7f1000e4;
        public static int selecciona = 0x7f1000e6;
        public static int simplifyFactor = 0x7f1000e8;
        public static int simplifyFactorLegend = 0x7f1000e9;
        public static int stopandsave = 0x7f1000eb;
        public static int superficie = 0x7f1000ed;
        public static int text_note = 0x7f1000ee;
        public static int textoConsejoEditor = 0x7f1000ef;
        public static int textoConsejoMedidor = 0x7f1000f0;
        public static int tipoReforma = 0x7f1000f1;
        public static int title_activity_maps = 0x7f1000f2;
        public static int title_nota_detail = 0x7f1000f3;
        public static int title_nota_list = 0x7f1000f4;
        public static int tituloDialogInmuebles = 0x7f1000f5;
        public static int titulo_editor_avanzado = 0x7f1000f6;
        public static int titulo_medidor_avanzado = 0x7f1000f7;
        public static int tools = 0x7f1000f8;
        public static int undo = 0x7f1000fa;
        public static int unidadesConstructivas = 0x7f1000fb;
        public static int uso = 0x7f1000fc;
        public static int valorCatastral = 0x7f1000fd;
        public static int verDatos = 0x7f1000fe;
        public static int verMapa = 0x7f1000ff;
        public static int zona = 0x7f100101;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f110007;
        public static int AppTheme_BrandedLaunch = 0x7f110008;
        public static int AppTheme_BrandedLaunch_AppBarOverlay = 0x7f110009;
        public static int AppTheme_BrandedLaunch_NoActionBar = 0x7f11000a;
        public static int AppTheme_BrandedLaunch_PopupOverlay = 0x7f11000b;
        public static int iconGenText = 0x7f1102f6;
        public static int sectionHeader = 0x7f1102f7;

        private style() {
        }
    }

    public static final class styleable {
        public static int BaseAudioView_customLayout = 0;
        public static int BaseAudioView_customPauseIcon = 1;
        public static int BaseAudioView_customPlayIcon = 2;
        public static int BaseAudioView_minified = 3;
        public static int BaseAudioView_primaryColor = 4;
        public static int BaseAudioView_selectControls = 5;
        public static int BaseAudioView_showTitle = 6;
        public static int[] BaseAudioView = {attr.customLayout, attr.customPauseIcon, attr.customPlayIcon, attr.minified, attr.primaryColor, attr.selectControls, attr.showTitle};

        private styleable() {
        }
    }

    public static final class xml {
        public static int file_provider_paths = 0x7f130000;
        public static int network_security_config = 0x7f130004;

        private xml() {
        }
    }

    private R() {
    }
}
