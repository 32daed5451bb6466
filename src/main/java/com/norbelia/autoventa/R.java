package com.norbelia.autoventa;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int button = 2130903171;
        public static final int pageBackground = 2130903862;
        public static final int spinner = 2130903963;
        public static final int textLarge = 2130904092;
        public static final int textRegular = 2130904094;
        public static final int textSubheader = 2130904096;
        public static final int whiteBackground = 2130904187;

        private attr() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int checked_box_color = 2131034158;
        public static final int purple = 2131034868;
        public static final int purple_200 = 2131034869;
        public static final int purple_500 = 2131034870;
        public static final int purple_700 = 2131034871;
        public static final int purple_dark = 2131034872;
        public static final int red = 2131034873;
        public static final int teal_200 = 2131034886;
        public static final int teal_700 = 2131034887;
        public static final int unchecked_color = 2131034890;
        public static final int white = 2131034891;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;
        public static final int fab_margin = 2131099794;
        public static final int nav_header_height = 2131100424;
        public static final int nav_header_vertical_spacing = 2131100425;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int agt_family = 2131165304;
        public static final int agt_internet = 2131165305;
        public static final int agt_print = 2131165306;
        public static final int agt_utilities = 2131165307;
        public static final int bg_spinner = 2131165310;
        public static final int button_wh = 2131165319;
        public static final int button_wh_normal = 2131165320;
        public static final int button_wh_pressed = 2131165321;
        public static final int checkbox_background = 2131165322;
        public static final int cobro = 2131165323;
        public static final int edit = 2131165329;
        public static final int edit_add1 = 2131165330;
        public static final int edit_add_multiple = 2131165331;
        public static final int edittrash = 2131165332;
        public static final int factura = 2131165333;
        public static final int ic_launcher_background = 2131165338;
        public static final int ic_launcher_foreground = 2131165339;
        public static final int icon = 2131165348;
        public static final int icon_ok = 2131165349;
        public static final int icon_original = 2131165350;
        public static final int icons = 2131165351;
        public static final int marker_green = 2131165363;
        public static final int marker_purple = 2131165364;
        public static final int marker_red = 2131165365;
        public static final int money = 2131165376;
        public static final int search = 2131165427;
        public static final int sevendays = 2131165428;
        public static final int spinner_default_holo_light = 2131165429;
        public static final int spinner_wh_background = 2131165430;
        public static final int view_text = 2131165434;
        public static final int viewmag = 2131165435;
        public static final int white_gray_gradient_background = 2131165436;

        private drawable() {
        }
    }

    public static final class id {
        public static final int LinearLayout01 = 2131230725;
        public static final int action_cobros_pendientes = 2131230776;
        public static final int action_facturacion = 2131230780;
        public static final int action_filtro_rutas = 2131230781;
        public static final int bluetootOn = 2131230810;
        public static final int bluetoothAsignar = 2131230811;
        public static final int bluetoothDiscoverable = 2131230812;
        public static final int bluetoothScan = 2131230813;
        public static final int bluetoothSend = 2131230814;
        public static final int btnActualizarPrograma = 2131230817;
        public static final int btnAddMultiple = 2131230818;
        public static final int btnArticulos = 2131230819;
        public static final int btnCargar = 2131230820;
        public static final int btnClientes = 2131230821;
        public static final int btnCompartir = 2131230822;
        public static final int btnComunicaciones = 2131230823;
        public static final int btnConfiguracion = 2131230824;
        public static final int btnDelete = 2131230825;
        public static final int btnDescargar = 2131230826;
        public static final int btnImprimir = 2131230827;
        public static final int btnLiquidacion = 2131230828;
        public static final int btnMenu = 2131230829;
        public static final int btnMostrarBotones = 2131230830;
        public static final int btnNew = 2131230831;
        public static final int btnPedidos = 2131230832;
        public static final int btnSearch = 2131230833;
        public static final int buttonEnviar = 2131230834;
        public static final int edtTexto = 2131230896;
        public static final int footer = 2131230919;
        public static final int grid_articulo = 2131230928;
        public static final int grid_cantidad = 2131230929;
        public static final int grid_item1 = 2131230930;
        public static final int grid_item2 = 2131230931;
        public static final int grid_item3 = 2131230932;
        public static final int grid_item4 = 2131230933;
        public static final int grid_lote = 2131230934;
        public static final int grid_precio = 2131230935;
        public static final int iconEntityPanel = 2131230944;
        public static final int layoutDiv = 2131230960;
        public static final int layoutEntityFields = 2131230961;
        public static final int linearLayout1 = 2131230968;
        public static final int list = 2131230969;
        public static final int listDivideHeader = 2131230970;
        public static final int listViewTitle = 2131230972;
        public static final int listview = 2131230974;
        public static final int my_tabhost = 2131231034;
        public static final int paired_devices = 2131231068;
        public static final int paired_list = 2131231069;
        public static final int pie = 2131231080;
        public static final int preview_text = 2131231085;
        public static final int scroll = 2131231104;
        public static final int separador = 2131231122;
        public static final int simpleentitypanel = 2131231127;
        public static final int simpletableentitypanel = 2131231128;
        public static final int spnSeleccionServidor = 2131231140;
        public static final int tabbedTitle = 2131231159;
        public static final int titleSimpleEntityPanel = 2131231192;
        public static final int title_found_devices = 2131231193;
        public static final int title_paired_devices = 2131231194;
        public static final int titulo = 2131231196;
        public static final int txtEntityPanelTitle = 2131231209;
        public static final int txtEntityTablePanelTitle = 2131231210;
        public static final int txtInformacion = 2131231211;
        public static final int txtNombreEmpresa = 2131231212;

        private id() {
        }
    }

    public static final class layout {
        public static final int bluetooth = 2131427356;
        public static final int comunicar = 2131427357;
        public static final int device_list = 2131427374;
        public static final int device_name = 2131427375;
        public static final int device_name2 = 2131427376;
        public static final int documentpreview = 2131427377;
        public static final int entitypanel = 2131427378;
        public static final int entitytablepanel = 2131427379;
        public static final int main = 2131427385;
        public static final int picklist_articulo_row = 2131427438;
        public static final int picklist_cliente_row = 2131427439;
        public static final int picklist_lote_row = 2131427440;
        public static final int picklist_marca_row = 2131427441;
        public static final int picklist_pedido_row = 2131427442;
        public static final int picklist_tipo_maquina_row = 2131427443;
        public static final int picklist_vendedor_row = 2131427444;
        public static final int plantilla_factura = 2131427445;
        public static final int plantilla_linea_factura_row = 2131427446;
        public static final int print = 2131427447;
        public static final int simple_spinner_dropdown_item = 2131427451;
        public static final int simpleentitypanel = 2131427452;
        public static final int simpleentitytablepanel = 2131427453;
        public static final int tabbedpanel = 2131427455;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_clientes_tablepanel = 2131558400;

        private menu() {
        }
    }

    public static final class string {
        public static final int app_label = 2131820572;
        public static final int app_name = 2131820573;
        public static final int crash_toast_text = 2131820585;
        public static final int search_hint = 2131820699;
        public static final int title = 2131820707;
        public static final int titleClientes = 2131820708;
        public static final int titleFacturas = 2131820709;
        public static final int txt_error_gravar = 2131820710;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886091;
        public static final int ToolbarStyle_Overflow = 2131886821;
        public static final int Toolbar_Button_Navigation_Tinted = 2131886820;

        private style() {
        }
    }

    public static final class raw {
        public static final int aplicacion = 2131755008;
        public static final int articulo = 2131755009;
        public static final int autoventa = 2131755010;
        public static final int certificado_cafesam = 2131755011;
        public static final int certificado_oficina_econsultor = 2131755012;
        public static final int cliente = 2131755013;
        public static final int cobro = 2131755014;
        public static final int empresa = 2131755015;
        public static final int factura = 2131755016;
        public static final int formapago = 2131755017;
        public static final int lineafactura = 2131755018;
        public static final int lineaobsequio = 2131755019;
        public static final int lineapedido = 2131755020;
        public static final int lineareparacion = 2131755021;
        public static final int liquidacion = 2131755022;
        public static final int lote = 2131755023;
        public static final int maquina = 2131755024;
        public static final int marca = 2131755025;
        public static final int obsequio = 2131755026;
        public static final int pedido = 2131755027;
        public static final int plantilla = 2131755028;
        public static final int reparacion = 2131755029;
        public static final int ruta = 2131755030;
        public static final int tarifa = 2131755031;
        public static final int tarifaarticulo = 2131755032;
        public static final int tipomaquina = 2131755033;
        public static final int ultimaventa = 2131755034;
        public static final int vendedor = 2131755035;

        private raw() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int provider_paths = 2132017154;
        public static final int searchable = 2132017155;

        private xml() {
        }
    }
}
